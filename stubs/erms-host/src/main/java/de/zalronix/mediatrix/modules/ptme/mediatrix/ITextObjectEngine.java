/*
 * Stand-in for the ERMS host's interface of engines that suggest text objects for an e-mail,
 * which is not available here.
 */
package de.zalronix.mediatrix.modules.ptme.mediatrix;

import de.zalronix.mediatrix.api.interfaces.textobjects.ITextObject;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.List;

public interface ITextObjectEngine {

	/**
	 * @param daten "subprojectid|text" of the e-mail
	 * @param mitid the operator asking
	 */
	List<ITextObject> getTextObjectsForEmail(Connection con, String daten, int mitid) throws SQLException;
}
