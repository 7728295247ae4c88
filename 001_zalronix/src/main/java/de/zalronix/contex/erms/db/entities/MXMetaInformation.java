package de.zalronix.contex.erms.db.entities;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

/**
 * Meta information of an email (for instance its tag matches), mapped to table metainformation;
 * the content is the host's serialized form of the given type.
 */
@Entity
@Table(name = "metainformation")
public class MXMetaInformation extends MXBase {

    private static final long serialVersionUID = 6473380931256190529L;

    @Id
    private int id;

    @ManyToOne
    @JoinColumn(name = "emailid")
    private MXEmail email;

    @Column(name = "typ")
    private String typ;

    /**
     * Raw stored bytes; this class does not interpret them, and how to read them depends on typ.
     */
    @Column(name = "binarycontent")
    private byte[] binaryContent;

    @Column(name = "geloeschtam")
    private long geloeschtAm;

    public String getTyp() {
        return typ;
    }

    /**
     * Returns the entity's own array, not a copy, so writing into it changes the loaded entity.
     */
    public byte[] getBinaryContent() {
        return binaryContent;
    }

    public long getGeloeschtAm() {
        return geloeschtAm;
    }
}
