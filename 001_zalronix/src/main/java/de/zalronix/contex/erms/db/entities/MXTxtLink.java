/*
 * JPA entity for one row of table txtlink, linking a text object (column bausteinid) to an email
 * id; the two ints together form the composite key, and the class serves as its own id class.
 */
package de.zalronix.contex.erms.db.entities;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.IdClass;
import javax.persistence.Table;

/**
 * Entity für die Tabelle txtlink
 */
@Entity
@Table(name = "txtlink")
@IdClass(MXTxtLink.class)
public class MXTxtLink extends MXBase {

	private static final long serialVersionUID = -8230847091534174422L;

	@Column(name = "bausteinid")
	@Id
	private int textObjectId;

	@Id
	private int emailid;

	/**
	 * Hash and equality use exactly the two key fields, e.g. emailid 3 and textObjectId 5 give
	 * (31*1+3)*31+5 = 1059.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + emailid;
		result = prime * result + textObjectId;
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Because the check uses instanceof, a subclass instance with the same two ids also counts
		// as equal.
		if (!(obj instanceof MXTxtLink))
			return false;
		MXTxtLink other = (MXTxtLink) obj;
		if (emailid != other.emailid)
			return false;
		if (textObjectId != other.textObjectId)
			return false;
		return true;
	}

	public int getTextObjectId() {
		return textObjectId;
	}

	public void setTextObjectId(final int textbausteinId) {
		this.textObjectId = textbausteinId;
	}

	public int getEmailid() {
		return emailid;
	}

	public void setEmailid(final int emailid) {
		this.emailid = emailid;
	}

}
