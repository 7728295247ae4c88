package de.zalronix.contex.module;

/**
 * Thrown when a requested service cannot be provided.
 */
public class ServiceException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    /**
     * Unchecked, so callers need not declare it. It carries a message only, no cause.
     */
    public ServiceException(String message) {
        super(message);
    }
}
