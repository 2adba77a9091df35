package com.cyvovel.common.exceptions;

/**
 * Gives system exceptions the same kind of unique id as application exceptions.
 */
public class ExceptionIDGenerator
{
	public static String getExceptionID()
	{
		// Uses the same id source as application exceptions.
		return ApplicationException.retreiveUniqueExceptionId();
	}
}
