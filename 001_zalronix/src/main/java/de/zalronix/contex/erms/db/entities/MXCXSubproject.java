/*
 * Maps table "contexteilprojekt", which links a contex master to subprojects under a usage type.
 * The entity is its own @IdClass, with a composite key of contexMasterId, subprojectId and
 * usageType. equals and hashCode compare exactly these three fields, so keyed lookups stay
 * consistent. The subproject association writes the teilprojektid column, while subprojectId only
 * reads it.
 */
package de.zalronix.contex.erms.db.entities;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.IdClass;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

import org.hibernate.annotations.ForeignKey;

/**
 * All attached CX projects to a subproject.
 */
@Entity
@Table(name = "contexteilprojekt")
@IdClass(MXCXSubproject.class)
public class MXCXSubproject extends MXBase {

    private static final long serialVersionUID = 5142323103378277864L;

    @Id
    @Column(name = "contexmaster")
    private long contexMasterId;

    /**
     * Not insertable or updatable, because the subproject join column below owns teilprojektid.
     * Setting subprojectId alone does not change the stored link.
     */
    @Id
    @Column(insertable = false, updatable = false, name = "teilprojektid")
    private int subprojectId; // referenced entity

    @Id
    private int usageType;

    @ManyToOne
    @JoinColumn(name = "teilprojektid")
    @ForeignKey(name = "id")
    private MXSubproject subproject;

    /**
     * Combines the three key fields in the usual 31-multiplier way, and the long key is folded by
     * XOR of its upper and lower halves. Example: master 5, subproject 2, usage 1 gives 31*1+5=36,
     * then 31*36+2=1118, then 31*1118+1=34659.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + (int) (contexMasterId ^ (contexMasterId >>> 32));
        result = prime * result + subprojectId;
        result = prime * result + usageType;
        return result;
    }

    /**
     * Equality uses only the three key fields and ignores the subproject reference, which matches
     * hashCode. instanceof also accepts subclasses, such as Hibernate proxies.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (!(obj instanceof MXCXSubproject)) {
            return false;
        }
        MXCXSubproject other = (MXCXSubproject) obj;
        if (this.contexMasterId != other.contexMasterId) {
            return false;
        }
        if (this.subprojectId != other.subprojectId) {
            return false;
        }
        if (this.usageType != other.usageType) {
            return false;
        }
        return true;
    }

    public long getContexmaster() {
        return contexMasterId;
    }

    public void setContexmaster(long contexmaster) {
        this.contexMasterId = contexmaster;
    }

    public int getSubprojectId() {
        return subprojectId;
    }

    public void setSubprojectId(int subprojectId) {
        this.subprojectId = subprojectId;
    }

    public int getUsageType() {
        return usageType;
    }

    public void setUsagetype(int usagetype) {
        this.usageType = usagetype;
    }

    public MXSubproject getSubproject() {
        return subproject;
    }
}
