/*
 * Maps one row of table kunde to a JPA entity that the persistence provider fills directly through
 * its fields, because @Id sits on a field. Callers read the name, address, contact and comment
 * columns through getters. They reach the owning project through the projektid join. The only
 * change the class allows is stamping the index time with setIndexed, which is written back when a
 * transaction flushes the managed entity.
 */
package de.zalronix.contex.erms.db.entities;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

/**
 * A customer row from table kunde; it belongs to one project and owns cases.
 */
@Entity
@Table(name = "kunde")
public class MXCustomer extends MXBase {

    private static final long serialVersionUID = -4387760386373262436L;

    /**
     * Primary key with no generation strategy. Since it is a field, the provider reads and writes
     * every mapped field directly rather than through accessors.
     */
    @Id
    private int id;

    /**
     * Owning side of the project link through column projektid. A many-to-one is fetched eagerly
     * by JPA default, so getProject returns a loaded project after a find.
     */
    @ManyToOne
    @JoinColumn(name = "projektid")
    private MXProject project;

    @Column(name = "anrede")
    private String salutation;

    @Column(name = "vorname")
    private String firstname;

    @Column(name = "name")
    private String name;

    @Column(name = "strasse")
    private String street;

    @Column(name = "plz")
    private String zipcode;

    @Column(name = "ort")
    private String city;

    @Column(name = "land")
    private String country;

    @Column(name = "externeid")
    private String externalId;

    /**
     * When the provider generates the schema, columnDefinition text takes precedence over the
     * length.
     */
    @Column(length = 65500, columnDefinition = ("text"), name = "anmerkung")
    private String comment;

    /**
     * Up to four addresses live in separate columns email to email4, and each may be null on its
     * own.
     */
    @Column(name = "email")
    private String email;

    @Column(name = "email2")
    private String email2;

    @Column(name = "email3")
    private String email3;

    @Column(name = "email4")
    private String email4;

    /**
     * 0 marks the customer for indexing; the indexer stamps the time it indexed or removed it.
     */
    @Column(name = "indexed")
    private long indexed;

    /**
     * Deletion stamp from column geloeschtam; no accessor reads it from or sets it on the entity.
     */
    @Column(name = "geloeschtam")
    private long deletedAt;

    public int getId() {
        return id;
    }

    public MXProject getProject() {
        return project;
    }

    public String getSalutation() {
        return salutation;
    }

    public String getFirstname() {
        return firstname;
    }

    public String getName() {
        return name;
    }

    public String getStreet() {
        return street;
    }

    public String getZipcode() {
        return zipcode;
    }

    public String getCity() {
        return city;
    }

    public String getCountry() {
        return country;
    }

    public String getExternalId() {
        return externalId;
    }

    public String getComment() {
        return comment;
    }

    public String getEmail() {
        return email;
    }

    public String getEmail2() {
        return email2;
    }

    public String getEmail3() {
        return email3;
    }

    public String getEmail4() {
        return email4;
    }

    /**
     * Only mutator of the entity. Any non-zero stamp means the customer is no longer marked with
     * 0, and the value reaches the table only when a transaction flushes the managed entity.
     */
    public void setIndexed(long indexed) {
        this.indexed = indexed;
    }
}
