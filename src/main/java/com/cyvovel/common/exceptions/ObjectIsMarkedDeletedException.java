package com.cyvovel.common.exceptions;

/**
 * A subclass of ObjectDoesntExistException, so handlers catching that type also catch a
 * marked-deleted object.
 */
public class ObjectIsMarkedDeletedException extends ObjectDoesntExistException
{
	/**
	 * Creates new <code>ObjectIsMarkedDeletedException</code> with an existing <code>Exception</code>, that will be Exception Chained.
	 * @param cause The existing Exception that should be Exception Chained to this <code>ObjectIsMarkedDeletedException</code>.
	 */
	public ObjectIsMarkedDeletedException(Exception cause)
	{
		// Chains the cause through ObjectDoesntExistException.
		super(cause);
	}
	/**
	 * Creates new <code>ObjectIsMarkedDeletedException</code> with an error message.
	 * @param message The error message to associate with this <code>ObjectIsMarkedDeletedException</code>.
	 */
	public ObjectIsMarkedDeletedException(String message)
	{
		// Message-only form.
		super(message);
	}
	/**
	 * Creates new <code>ObjectIsMarkedDeletedException</code> with an error message and an existing <code>Exception</code>, that will be Exception Chained.
	 * @param message The error message to associate with this <code>ObjectIsMarkedDeletedException</code>.
	 * @param cause The existing Exception that should be Exception Chained to this <code>ObjectIsMarkedDeletedException</code>.
	 */
	public ObjectIsMarkedDeletedException(String message, Exception cause)
	{
		// Message and cause pass through both base classes unchanged.
		super(message, cause);
	}

}
