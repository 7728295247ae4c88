/*
 * Checked exception whose constructors pass their message and cause straight to Exception, adding
 * nothing of their own.
 */
package de.zalronix.contex.module.transfer.exception;

public class XMLReadException extends Exception 
{
	private static final long serialVersionUID = -26783282593481574L;

	public XMLReadException()
	{
		super();
	}

	public XMLReadException( String msg, Throwable t )
	{
		super( msg, t );
	}

	public XMLReadException( String msg )
	{
		super( msg );
	}

	public XMLReadException( Throwable t )
	{
		super( t );
	}
}
