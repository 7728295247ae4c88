/*
 * Maps table "teilprojekt", a subproject with a name, the id of its project, a notptme flag, a
 * deletion time and a spam flag. Every field is a plain column, and there are no associations.
 */
package de.zalronix.contex.erms.db.entities;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * A subproject of a project.
 */
@Entity
@Table(name = "teilprojekt")
public class MXSubproject extends MXBase {

    private static final long serialVersionUID = -8292229916579898107L;

    @Id
    private int id;

    @Column(name = "name")
    private String name;

    /**
     * The project is held as a raw id, not as an association, so no project entity is loaded with
     * the subproject.
     */
    @Column(name = "projektid")
    private int projectId;

    /**
     * notptme is held as an int, not a boolean.
     */
    @Column(name = "notptme")
    private int noPtme;

    @Column(name = "geloeschtam")
    private long deletedAt;

    /**
     * columnDefinition "int" affects only generated DDL. In Java the value is still a boolean
     * mapped onto that int column.
     */
    @Column(columnDefinition = "int")
    private boolean spam;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getProjectId() {
        return projectId;
    }

    public void setProjectId(int projectId) {
        this.projectId = projectId;
    }

    public int getNoPtme() {
        return noPtme;
    }

    public void setNoPtme(int noPtme) {
        this.noPtme = noPtme;
    }

    public long getDeletedAt() {
        return deletedAt;
    }

    public void setDeletedAt(long deletedAt) {
        this.deletedAt = deletedAt;
    }

    public boolean isSpam() {
        return spam;
    }

    public void setSpam(boolean spam) {
        this.spam = spam;
    }
}
