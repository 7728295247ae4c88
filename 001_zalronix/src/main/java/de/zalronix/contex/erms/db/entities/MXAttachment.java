/*
 * Maps table "attachment" for reading: an attachment belongs to one email and has a deletion time.
 * Only clientfilename can be changed through a setter.
 */
package de.zalronix.contex.erms.db.entities;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

@Entity
@Table(name = "attachment")
public class MXAttachment extends MXBase {

    private static final long serialVersionUID = 791548972135153081L;

    @Id
    private int id;

    @ManyToOne
    @JoinColumn(name = "emailid")
    private MXEmail email;

    private String clientfilename;

    /**
     * Has a getter only, so this mapping never sets the deletion time from Java code.
     */
    @Column(name = "geloeschtam")
    private long deletedAt;

    public int getId() {
        return id;
    }

    public MXEmail getEmail() {
        return email;
    }

    public long getDeletedAt() {
        return deletedAt;
    }

    public String getClientfilename() {
        return clientfilename;
    }

    public void setClientfilename(String clientfilename) {
        this.clientfilename = clientfilename;
    }
}
