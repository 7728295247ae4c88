/*
 * Maps a row of table "antwort": an answer linked one-to-one to an email and many-to-one to a
 * question, plus a comment text, an indexed marker and a deletion time. MXQuestion.answers maps
 * the reverse side through the "question" field.
 */
package de.zalronix.contex.erms.db.entities;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.OneToOne;
import javax.persistence.Table;

@Entity
@Table(name = "antwort")
public class MXAnswer extends MXBase {

    private static final long serialVersionUID = 5658799378863527945L;

    @Id
    private int id;

    /**
     * The emailid foreign key is owned here, so changing email changes which email row this answer
     * points to.
     */
    @OneToOne
    @JoinColumn(name = "emailid")
    private MXEmail email;

    /**
     * This field owns the frageid column. MXQuestion.answers is only its mappedBy mirror, so
     * answers must be attached to a question through setQuestion.
     */
    @ManyToOne
    @JoinColumn(name = "frageid")
    private MXQuestion question;

    /**
     * The indexed column is held as a long. Its setter sits among the getters and is used the same
     * way as on MXCase and MXQuestion.
     */
    @Column(name = "indexed")
    private long indexed;

    /**
     * The anmerkung column is typed "text" for schema generation, with a declared length of 65500.
     */
    @Column(length = 65500, columnDefinition = ("text"), name = "anmerkung")
    private String comment;

    /**
     * The deletion time is stored in column geloeschtam as a long.
     */
    @Column(name = "geloeschtam")
    private long deletedAt;

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public long getIndexed() {
        return indexed;
    }

    public MXEmail getEmail() {
        return email;
    }

    public void setEmail(MXEmail email) {
        this.email = email;
    }

    public void setIndexed(long indexed) {
        this.indexed = indexed;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public MXQuestion getQuestion() {
        return question;
    }

    public void setQuestion(MXQuestion question) {
        this.question = question;
    }

    public long getDeletedAt() {
        return deletedAt;
    }

    public void setDeletedAt(long deletedAt) {
        this.deletedAt = deletedAt;
    }
}
