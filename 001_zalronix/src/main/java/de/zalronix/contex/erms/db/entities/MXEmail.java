/*
 * Maps one row of table email to a JPA entity that is read-only from the outside: every column has
 * a getter and none has a setter, so field values come only from the provider. Attachments and
 * meta information are reached through two one-to-many collections whose foreign keys sit in the
 * child tables. By JPA default those sets are fetched lazily, so they should be read while the
 * entity manager that loaded the mail is still open.
 */
package de.zalronix.contex.erms.db.entities;

import java.util.Set;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.OneToMany;
import javax.persistence.Table;

/**
 * An email row from table email: the text of a question or an answer, with its attachments and
 * meta information.
 */
@Entity
@Table(name = "email")
public class MXEmail extends MXBase {

    private static final long serialVersionUID = -1526315950446394640L;

    @Id
    private int id;

    @Column(name = "absender")
    private String sender;

    @Column(name = "empfaenger")
    private String receiver;

    @Column(name = "cc")
    private String cc;

    @Column(name = "bcc")
    private String bcc;

    /**
     * The raw header block is stored as text, like the body, so neither is cut at a varchar limit.
     */
    @Column(length = 65500, columnDefinition = ("text"), name = "header")
    private String header;

    @Column(name = "betreff")
    private String subject;

    @Column(length = 65500, columnDefinition = ("text"), name = "body")
    private String body;

    /**
     * Numeric kind of the mail, handed out unchanged by getTyp; this class gives its values no
     * meaning.
     */
    @Column(name = "typ")
    private int typ;

    /**
     * Time of the mail in milliseconds.
     */
    @Column(name = "emaildatum")
    private long emailDate;

    /**
     * Inverse side, owned by MXAttachment.email.
     */
    @OneToMany(mappedBy = "email")
    private Set<MXAttachment> attachments;

    /**
     * Inverse side, owned by MXMetaInformation.email.
     */
    @OneToMany(mappedBy = "email")
    private Set<MXMetaInformation> metainformations;

    public String getSender() {
        return sender;
    }

    public String getReceiver() {
        return receiver;
    }

    public String getCc() {
        return cc;
    }

    public String getBcc() {
        return bcc;
    }

    public String getHeader() {
        return header;
    }

    public String getSubject() {
        return subject;
    }

    public String getBody() {
        return body;
    }

    public int getTyp() {
        return typ;
    }

    public long getEmailDate() {
        return emailDate;
    }

    /**
     * Returns the provider's set itself. Adding to or removing from it writes nothing, because
     * only the child's email field decides the link.
     */
    public Set<MXAttachment> getAttachments() {
        return attachments;
    }

    public Set<MXMetaInformation> getMetainformations() {
        return metainformations;
    }
}
