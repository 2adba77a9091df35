package com.cyvovel.common.exceptions;

/**
 * This exception denotes that an alarm has not been acknowledged.
 */
public class AlarmNotAcknowledgedException extends ApplicationException
{
	/**
	 * Creates new <code>AlarmNotAcknowledgedException</code> with an existing <code>Exception</code>, that will be Exception Chained.
	 * @param cause The existing Exception that should be Exception Chained to this <code>AlarmNotAcknowledgedException</code>.
	 */
	public AlarmNotAcknowledgedException(Exception cause)
	{
		// The unique exception id is assigned in the ApplicationException constructor.
		super(cause);
	}
	/**
	 * Creates new <code>AlarmNotAcknowledgedException</code> with an error message.
	 * @param message The error message to associate with this <code>AlarmNotAcknowledgedException</code>.
	 */
	public AlarmNotAcknowledgedException(String message)
	{
		super(message);
	}
	/**
	 * Creates new <code>AlarmNotAcknowledgedException</code> with an error message and an existing <code>Exception</code>, that will be Exception Chained.
	 * @param message The error message to associate with this <code>AlarmNotAcknowledgedException</code>.
	 * @param cause The existing Exception that should be Exception Chained to this <code>AlarmNotAcknowledgedException</code>.
	 */
	public AlarmNotAcknowledgedException(String message, Exception cause)
	{
		super(message, cause);
	}

}
