package com.cyvovel.common.exceptions;

/**
 * This exception denotes that an instance that was expected to be unique is not.
 */
public class NotUniqeInstanceException extends ApplicationException
{
	/**
	 * Creates new <code>NotUniqeInstanceException</code> with an existing <code>Exception</code>, that will be Exception Chained.
	 * @param cause The existing Exception that should be Exception Chained to this <code>NotUniqeInstanceException</code>.
	 */
	public NotUniqeInstanceException(Exception cause)
	{
		// Chains the cause that revealed the duplicate.
		super(cause);
	}
	/**
	 * Creates new <code>NotUniqeInstanceException</code> with an error message.
	 * @param message The error message to associate with this <code>NotUniqeInstanceException</code>.
	 */
	public NotUniqeInstanceException(String message)
	{
		// Message-only form; no cause is attached.
		super(message);
	}
	/**
	 * Creates new <code>NotUniqeInstanceException</code> with an error message and an existing <code>Exception</code>, that will be Exception Chained.
	 * @param message The error message to associate with this <code>NotUniqeInstanceException</code>.
	 * @param cause The existing Exception that should be Exception Chained to this <code>NotUniqeInstanceException</code>.
	 */
	public NotUniqeInstanceException(String message, Exception cause)
	{
		// The unique id is assigned by the base constructor.
		super(message, cause);
	}

}
