package com.cyvovel.common.exceptions;

/**
 * This exception denotes an error when sending a message to another system. The message probably does not reach its destination.
 */
public class MessageTransmissionException extends ApplicationException
{
	/**
	 * Creates new <code>MessageTransmissionException</code> with an existing <code>Exception</code>, that will be Exception Chained.
	 * @param cause The existing Exception that should be Exception Chained to this <code>MessageTransmissionException</code>.
	 */
	public MessageTransmissionException(Exception cause)
	{
		// Chains the cause of the failed send.
		super(cause);
	}
	/**
	 * Creates new <code>MessageTransmissionException</code> with an error message.
	 * @param message The error message to associate with this <code>MessageTransmissionException</code>.
	 */
	public MessageTransmissionException(String message)
	{
		// Message-only form; no cause is attached.
		super(message);
	}
	/**
	 * Creates new <code>MessageTransmissionException</code> with an error message and an existing <code>Exception</code>, that will be Exception Chained.
	 * @param message The error message to associate with this <code>MessageTransmissionException</code>.
	 * @param cause The existing Exception that should be Exception Chained to this <code>MessageTransmissionException</code>.
	 */
	public MessageTransmissionException(String message, Exception cause)
	{
		// The unique id comes from the ApplicationException constructor.
		super(message, cause);
	}
}
