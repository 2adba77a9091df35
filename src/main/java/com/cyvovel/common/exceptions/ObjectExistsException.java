package com.cyvovel.common.exceptions;

/**
 * This exception denotes an error when the Database Layer fails to create an object because that object already exists in the database.<br> 
 * This indicates an attempt at writing a new object to the database when the Database Layer has already written that object there.
 */
public class ObjectExistsException extends ApplicationException
{
	/**
	 * Creates new <code>ObjectExistsException</code> with an existing <code>Exception</code>, that will be Exception Chained.
	 * @param cause The existing Exception that should be Exception Chained to this <code>ObjectExistsException</code>.
	 */
	public ObjectExistsException(Exception cause)
	{
		// Chains the error, such as a duplicate key, that showed the object already exists.
		super(cause);
	}
	/**
	 * Creates new <code>ObjectExistsException</code> with an error message.
	 * @param message The error message to associate with this <code>ObjectExistsException</code>.
	 */
	public ObjectExistsException(String message)
	{
		// Message-only form; no cause is attached.
		super(message);
	}
	/**
	 * Creates new <code>ObjectExistsException</code> with an error message and an existing <code>Exception</code>, that will be Exception Chained.
	 * @param message The error message to associate with this <code>ObjectExistsException</code>.
	 * @param cause The existing Exception that should be Exception Chained to this <code>ObjectExistsException</code>.
	 */
	public ObjectExistsException(String message, Exception cause)
	{
		// The unique id is assigned by the base constructor.
		super(message, cause);
	}
}
