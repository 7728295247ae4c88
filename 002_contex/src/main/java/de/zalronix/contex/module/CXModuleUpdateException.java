package de.zalronix.contex.module;

/**
 * Runtime exception that might be thrown on errors for {@link CXPersistentModule#updateDatabase(Properties, boolean, boolean)}
 */
public class CXModuleUpdateException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public CXModuleUpdateException() {
        super();
    }

    /**
     * Unchecked, so updateDatabase can throw it without declaring it.
     */
    public CXModuleUpdateException(String message, Throwable cause) {
        super(message, cause);
    }

    public CXModuleUpdateException(String message) {
        super(message);
    }

    public CXModuleUpdateException(Throwable cause) {
        super(cause);
    }

}
