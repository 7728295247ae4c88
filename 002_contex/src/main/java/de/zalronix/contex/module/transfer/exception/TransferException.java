/*
 * Checked exception for transfer failures. The constructors that take a module name put "Module
 * <name>: " in front of the message.
 */
package de.zalronix.contex.module.transfer.exception;

public class TransferException extends Exception {

    private static final long serialVersionUID = 6336063349289714981L;

    public TransferException() {
        super();
    }

    public TransferException( String msg, Throwable t ) {
        super( msg, t );
    }

    /**
     * For moduleName "x" and msg "y" the message becomes "Module x: y". A null name gives "Module
     * null: y".
     */
    public TransferException( String moduleName, String msg, Throwable t ) {

        super( "Module " + moduleName + ": " + msg, t );
    }

    public TransferException( String moduleName, String msg ) {
        super( "Module " + moduleName + ": " + msg );
    }

    public TransferException( String msg ) {
        super( msg );
    }

    public TransferException( Throwable t ) {
        super( t );
    }
}
