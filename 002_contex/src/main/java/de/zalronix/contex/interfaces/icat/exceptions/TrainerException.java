package de.zalronix.contex.interfaces.icat.exceptions;

/**
 * Thrown when a preparation cannot hand the trainer its texts.
 */
public class TrainerException extends Exception {

	private static final long serialVersionUID = 1L;

	public TrainerException(String message) {
		super(message);
	}

	/**
	 * Keeps the failure of the preparation as cause for the trainer's stack trace.
	 */
	public TrainerException(String message, Throwable cause) {
		super(message, cause);
	}
}
