package com.cyvovel.common.om;

/**
 * Thrown by a protocol's deepPing() when the protocol is not healthy; the message says why.
 */
public class DeepPingException extends Exception
{
	/**
	 * Takes only a message; there is no constructor with a cause.
	 */
	public DeepPingException( String message )
	{
		super( message );
	}
}
