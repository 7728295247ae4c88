/*
 * Maps table "frage", a question tied to an optional case, an optional subproject and an email,
 * with status, completion, origin, service-center and indexing fields. Two foreign keys are mapped
 * twice: teilprojektid and emailid each appear once as an association that writes the column and
 * once as a read-only int that exposes the raw id. Answers refer back to a question through
 * MXAnswer.question.
 */
package de.zalronix.contex.erms.db.entities;

import java.util.Set;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.OneToOne;
import javax.persistence.Table;

import org.hibernate.annotations.NotFound;
import org.hibernate.annotations.NotFoundAction;

@Entity
@Table(name = "frage")
public class MXQuestion extends MXBase {

    private static final long serialVersionUID = 7220114966382737686L;

    /**
     * Optional and lazy, so the case is loaded only on access, and a question may exist without a
     * case. This field owns vorgangid, which MXCase.questions mirrors.
     */
    @ManyToOne(optional = true, fetch = FetchType.LAZY)
    @JoinColumn(name = "vorgangid")
    private MXCase mxCase;

    @Id
    private int id;

    /**
     * A read-only copy of teilprojektid. It gives the id without loading the subproject, and it
     * changes only when the subproject association changes.
     */
    @Column(name = "teilprojektid", insertable = false, updatable = false)
    private int subprojectId;

    /**
     * With NotFoundAction.IGNORE, Hibernate sets subproject to null when teilprojektid points to
     * no existing row, instead of throwing.
     */
    @ManyToOne(optional = true, fetch = FetchType.LAZY)
    @JoinColumn(name = "teilprojektid")
    @NotFound(action = NotFoundAction.IGNORE)
    private MXSubproject subproject;

    /**
     * Owns the emailid column. emailId below only reads the same column.
     */
    @OneToOne
    @JoinColumn(name = "emailid")
    private MXEmail email;

    @Column(name = "erledigtvon")
    private int completedBy;

    @Column(name = "geloeschtam")
    private long deletedAt;

    @Column(name = "status")
    private String status;

    /**
     * The column is named "orgin" and is held as an int.
     */
    @Column(name = "orgin")
    private int orginal;

    @Column(name = "servicecenter")
    private boolean servicecenter;

    @Column(name = "indexed")
    private long indexed;

    /**
     * Not insertable or updatable, so setEmailId changes only the Java field. The stored emailid
     * follows the email association.
     */
    @Column(name = "emailid", insertable = false, updatable = false)
    private int emailId;

    /**
     * Both getMXCase and getMxCase, and both matching setters, read and write the same mxCase
     * field.
     */
    public final MXCase getMXCase() {
        return mxCase;
    }

    public final void setMXCase(MXCase mxCase) {
        this.mxCase = mxCase;
    }

    public MXEmail getEmail() {
        return email;
    }

    public void setEmail(MXEmail email) {
        this.email = email;
    }

    public MXCase getMxCase() {
        return mxCase;
    }

    public void setMxCase(MXCase mxCase) {
        this.mxCase = mxCase;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public MXSubproject getSubproject() {
        return subproject;
    }

    public void setSubproject(MXSubproject subproject) {
        this.subproject = subproject;
    }

    public int getCompletedBy() {
        return completedBy;
    }

    public void setCompletedBy(int completedBy) {
        this.completedBy = completedBy;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public int getOrginal() {
        return orginal;
    }

    public void setOrginal(int orginal) {
        this.orginal = orginal;
    }

    public boolean isServicecenter() {
        return servicecenter;
    }

    public void setServicecenter(boolean servicecenter) {
        this.servicecenter = servicecenter;
    }

    public long getIndexed() {
        return indexed;
    }

    public void setIndexed(long indexed) {
        this.indexed = indexed;
    }

    public int getEmailId() {
        return emailId;
    }

    public void setEmailId(int emailId) {
        this.emailId = emailId;
    }

    public long getDeletedAt() {
        return deletedAt;
    }

    public void setDeletedAt(long deletedAt) {
        this.deletedAt = deletedAt;
    }

    public Set<MXAnswer> getAnswers() {
        return answers;
    }

    public void setAnswers(Set<MXAnswer> answers) {
        this.answers = answers;
    }

    /**
     * Inverse side of MXAnswer.question. Answers are attached by setting their question, and this
     * set only reflects that.
     */
    @OneToMany(mappedBy = "question")
    private Set<MXAnswer> answers;
}
