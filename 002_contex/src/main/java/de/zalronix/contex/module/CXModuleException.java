/*
 * Checked exception for failures of a module.
 */
package de.zalronix.contex.module;

public class CXModuleException extends Exception {

    private static final long serialVersionUID = 1L;

    public CXModuleException() {
        super();
    }

    /**
     * Prefixes the module name, so "billing" and "start failed" give "Module billing: start
     * failed".
     */
    public CXModuleException(String moduleName, String msg, Throwable e) {
        super("Module " + moduleName +": " + msg, e);
    }

    public CXModuleException(String message, Throwable cause) {
        super(message, cause);
    }

    public CXModuleException(String message) {
        super(message);
    }

    public CXModuleException(Throwable cause) {
        super(cause);
    }

}
