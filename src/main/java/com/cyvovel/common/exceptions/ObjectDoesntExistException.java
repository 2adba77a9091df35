package com.cyvovel.common.exceptions;

/**
 * This exception denotes an error when the Database Layer fails to find a specific object that is supposed to exist. It can be issued when an object does
 * not exist in the database.<br> 
 * Reasons for this can be:<br>
 *        - A retrieve was performed with the wrong ID.<br>
 *        - Someone ment to create the object but forgot to do that sometime before?
 */
public class ObjectDoesntExistException extends ApplicationException
{
	/**
	 * Creates new <code>ObjectDoesntExistException</code> with an existing <code>Exception</code>, that will be Exception Chained.
	 * @param cause The existing Exception that should be Exception Chained to this <code>ObjectDoesntExistException</code>.
	 */
	public ObjectDoesntExistException(Exception cause)
	{
		// Chains the error from the failed lookup.
		super(cause);
	}
	/**
	 * Creates new <code>ObjectDoesntExistException</code> with an error message.
	 * @param message The error message to associate with this <code>ObjectDoesntExistException</code>.
	 */
	public ObjectDoesntExistException(String message)
	{
		// Message-only form, e.g. for a lookup that returns no row.
		super(message);
	}
	/**
	 * Creates new <code>ObjectDoesntExistException</code> with an error message and an existing <code>Exception</code>, that will be Exception Chained.
	 * @param message The error message to associate with this <code>ObjectDoesntExistException</code>.
	 * @param cause The existing Exception that should be Exception Chained to this <code>ObjectDoesntExistException</code>.
	 */
	public ObjectDoesntExistException(String message, Exception cause)
	{
		// The unique id is assigned by the base constructor.
		super(message, cause);
	}
}
