/*
 * Checked exception whose constructors pass their message and cause straight to Exception, adding
 * nothing of their own.
 */
package de.zalronix.contex.module.transfer.exception;

public class XMLWriteException extends Exception 
{
	private static final long serialVersionUID = 6345973259208459822L;

	public XMLWriteException()
	{
		super();
	}

	public XMLWriteException( String msg, Throwable t )
	{
		super( msg, t );
	}

	public XMLWriteException( String msg )
	{
		super( msg );
	}

	public XMLWriteException( Throwable t )
	{
		super( t );
	}
}
