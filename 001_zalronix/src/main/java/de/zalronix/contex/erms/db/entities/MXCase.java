/*
 * Maps table "vorgang", a case with a title, an optional customer, a comment, a deletion time and
 * an indexed marker. Its questions are loaded lazily through the mxCase field of MXQuestion.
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
import javax.persistence.Table;

@Entity
@Table(name = "vorgang")
public class MXCase extends MXBase {

    private static final long serialVersionUID = 7808585933336570252L;

    @Id
    private int id;

    @Column(name = "titel")
    private String title;

    /**
     * mappedBy makes this the inverse side. MXQuestion.mxCase owns vorgangid, so changing this set
     * alone does not rewrite question rows. The set loads only on first access and needs an open
     * session.
     */
    @OneToMany(mappedBy = "mxCase", fetch = FetchType.LAZY)
    private Set<MXQuestion> questions;

    /**
     * Owns the kundenid foreign key to the customer row.
     */
    @ManyToOne
    @JoinColumn(name = "kundenid")
    private MXCustomer customer;

    /**
     * The anmerkung column is typed "text" for schema generation, with a declared length of 65500.
     */
    @Column(length = 65500, columnDefinition = ("text"), name = "anmerkung")
    private String comment;

    /**
     * The column name is written "geloeschtAm" here, while the sibling entities use "geloeschtam".
     */
    @Column(name = "geloeschtAm")
    private long deletedAt;

    private long indexed;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public Set<MXQuestion> getQuestions() {
        return questions;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public long getDeletedAt() {
        return deletedAt;
    }

    public void setDeletedAt(long deletedAt) {
        this.deletedAt = deletedAt;
    }

    public long getIndexed() {
        return indexed;
    }

    public void setIndexed(long indexed) {
        this.indexed = indexed;
    }

    public void setQuestions(Set<MXQuestion> questions) {
        this.questions = questions;
    }

}
