package com.cyvovel.common.exceptions;

import javax.ejb.EJBException;

public class ExceptionUtil
{
	
	/**
	 * Create an EJBException of the correct type. If the ex is a SystemException,
	 * it will be returned as an EJBException, otherwise a new SystemException
	 * will be created and used.
	 * @param msg The message for a new SystemException.
	 * @param ex The cause.
	 * @return The resulting SystemException.
	 */
	public static EJBException createEjbException(String msg, Exception ex)
	{
		// An existing SystemException is returned as is, so it is not wrapped twice and its id and
		// message stay unchanged.
		if (ex instanceof SystemException)
		{
			return (SystemException)ex;
		} else {
			// For a null ex, instanceof is false and a new SystemException is made with a null
			// cause.
			return new SystemException(msg, ex);
		}
	}

	/**
	 * Create an EJBException with new SystemException.
	 * @param msg The message for the new SystemException.
	 * @return The new SystemException.
	 */
	public static EJBException createEjbException(String msg)
	{
		return new SystemException(msg);
	}
	
	/**
	 * Same rule as createEjbException: an existing SystemException passes through unwrapped.
	 */
	public static RuntimeException createRuntimeException(String msg, Exception ex)
	{
		if (ex instanceof SystemException)
		{
			return (SystemException)ex;
		} else {
			return new SystemException(msg, ex);
		}
	}

	/**
	 * Create a RuntimeException with new SystemException.
	 * @param msg The message for the new SystemException.
	 * @return The new SystemException.
	 */
	public static RuntimeException createRuntimeException(String msg)
	{
		return new SystemException(msg);
	}
}
