package com.cyvovel.common.exceptions;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * This is a common class for all application specific exceptions in the Wireless Car system.
 */
public abstract class ApplicationException extends Exception
{
	/**
	 * Creates new <code>ApplicationException</code> with an existing <code>Exception</code>, that will be Exception Chained.
	 * @param cause The existing Exception that should be Exception Chained to this <code>ApplicationException</code>.
	 */
	public ApplicationException(Exception cause)
	{
		super(cause);
		// Each new exception gets an id from the shared counter at construction time.
		uniqueExceptionId = retreiveUniqueExceptionId();
	}
	/**
	 * Creates new <code>ApplicationException</code> with an error message.
	 * @param message The error message to associate with this <code>ApplicationException</code>.
	 */
	public ApplicationException(String message)
	{
		super(message);
		uniqueExceptionId = retreiveUniqueExceptionId();
	}
	/**
	 * Creates new <code>ApplicationException</code> with an error message and an existing <code>Exception</code>, that will be Exception Chained.
	 * @param message The error message to associate with this <code>ApplicationException</code>.
	 * @param cause The existing Exception that should be Exception Chained to this <code>ApplicationException</code>.
	 */
	public ApplicationException(String message, Exception cause)
	{
		super(message, cause);
		uniqueExceptionId = retreiveUniqueExceptionId();
	}
	
	String uniqueExceptionId = null;
	/**
	 * Returns an unique Exception Id. Can be used for Exception tracing.
	 * @return The an unique value that identifies this Exception.
	 */
	public String getUniqueExceptionId() { return uniqueExceptionId; }
	
	static long uniqueExceptionEnum = 0;
	/**
	 * Resolved once when the class loads; every id from this JVM then carries the same address.
	 */
	static String ourIp = retreiveOurIp();

	/**
	 * Creates a unique Exception Id based on current time and an ever-increasing number. This value will not be duplicated within the same JVM.
	 * @return A unique Exception Id.
	 */
	static protected synchronized String retreiveUniqueExceptionId()
	{
		// Format is ip_millis_counter. The method is synchronized, so each call gets its own counter
		// value.
		String sReply = ourIp + "_" +  Long.toString(System.currentTimeMillis()) + "_" + Long.toString(++uniqueExceptionEnum);
		return sReply;
	}

	static protected String retreiveOurIp()
	{
		try
		{
			Enumeration networkInterfaces = NetworkInterface.getNetworkInterfaces();
			while (networkInterfaces.hasMoreElements())
			{
				NetworkInterface netIf = (NetworkInterface)networkInterfaces.nextElement();
				Enumeration addresses = netIf.getInetAddresses();
				while (addresses.hasMoreElements())
				{
					InetAddress address = (InetAddress)addresses.nextElement();
					String ip = address.getHostAddress();
					if (ip.equals("127.0.0.1"))
						continue;
					// We found one!
					return ip; 
				}
			}
			// Did not find any IP
			Log log=LogFactory.getLog(ApplicationException.class.getName());
			log.error("Error when resolving localhost IP address");
		}
		catch (SocketException e)
		{
			Log log=LogFactory.getLog(ApplicationException.class.getName());
			log.error("Error when resolving localhost IP address. SocketException: " + e.toString());
		}
		// Fallback when nothing is found or the lookup fails; ids are still built but without a
		// usable address.
		return "?.?.?.?";
	}		
}
