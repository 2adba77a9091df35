package com.cyvovel.common.exceptions;

/**
 * This exception is thrown when the database get's corrupted, that is, when you get exceptions like "some not null value is null" or "duplicate
 * value for "ID" in an 'ID' column". Can also be issued when a function does not know how to handle a return value.
 */
public class DatabaseCorruptedException extends ApplicationException
{
	/**
	 * Creates new <code>DatabaseCorruptedException</code> with an existing <code>Exception</code>, that will be Exception Chained.
	 * @param cause The existing Exception that should be Exception Chained to this <code>DatabaseCorruptedException</code>.
	 */
	public DatabaseCorruptedException(Exception cause)
	{
		// Chaining keeps the original database error as the cause.
		super(cause);
	}
	/**
	 * Creates new <code>DatabaseCorruptedException</code> with an error message.
	 * @param message The error message to associate with this <code>DatabaseCorruptedException</code>.
	 */
	public DatabaseCorruptedException(String message)
	{
		// Use this form when the fault is an unexpected return value with no underlying exception.
		super(message);
	}
	/**
	 * Creates new <code>DatabaseCorruptedException</code> with an error message and an existing <code>Exception</code>, that will be Exception Chained.
	 * @param message The error message to associate with this <code>DatabaseCorruptedException</code>.
	 * @param cause The existing Exception that should be Exception Chained to this <code>DatabaseCorruptedException</code>.
	 */
	public DatabaseCorruptedException(String message, Exception cause)
	{
		// Both message and cause are kept; the unique id is assigned by the base constructor.
		super(message, cause);
	}
}
