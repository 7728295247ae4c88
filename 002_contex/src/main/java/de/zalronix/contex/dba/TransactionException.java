package de.zalronix.contex.dba;

import de.zalronix.contex.exid.MeCoExId;

/**
 * Thrown when a read or write of the Contex database, or a call of a Contex server working on it,
 * fails.
 */
public class TransactionException extends Exception {

	private static final long serialVersionUID = 1L;

	private final MeCoExId id;

	public TransactionException(MeCoExId id, String message) {
		// The id is put before the message. For example, MECO0002 and "timeout" give "MECO0002:
		// timeout".
		super(id + ": " + message);
		this.id = id;
	}

	public TransactionException(MeCoExId id, String message, Throwable cause) {
		super(id + ": " + message, cause);
		this.id = id;
	}

	public MeCoExId getId() {
		return id;
	}
}
