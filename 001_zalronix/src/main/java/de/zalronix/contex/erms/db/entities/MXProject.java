package de.zalronix.contex.erms.db.entities;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * A project row from table projekt; a Contex master carries the project's name.
 */
@Entity
@Table(name = "projekt")
public class MXProject extends MXBase {

    private static final long serialVersionUID = 3018937512760281449L;

    @Id
    private int id;

    @Column(name = "name")
    private String name;

    public int getId() {
        return id;
    }

    /**
     * The master of a project carries this name unchanged, and ProjectDAO.findProjectByName looks
     * a project up by it.
     */
    public String getName() {
        return name;
    }
}
