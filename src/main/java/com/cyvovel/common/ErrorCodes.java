package com.cyvovel.common;

/** <code>ErrorCodes</code> contains a number of error codes that can be
 * returned when a situation has occured that terminates a call before its natural end.
 *
 */
public interface ErrorCodes
{
	/**
	 * Constant used as a retur value from methods which do not fail
	 * It is zero because a negative number indicates an error occured
	 */
	public static final int OK = 0;

	/**
	 * Constant used as a return value from methods when an error has occurred.
	 */
	public static final int ERROR = -1;

	/**
	 * All failure codes are negative so callers can test for any error with a value below OK.
	 */
	public static final int PUSHID_NOT_FOUND = -2;
	public static final int INTERNAL_PUSHID_NOT_FOUND = -3;
	public static final int EXTERNAL_PUSHID_NOT_FOUND = -4;
	public static final int ENV_VARIABLE_NOT_FOUND = -5;
	public static final int UPSTREAM_ROUTING_FAILED = -6;
	public static final int MO_MSGID_NOT_FOUND = -7;
	public static final int INVALID_MSG_TYPE = -8;
	public static final int SOCKET_FAILURE = -9;
	public static final int NOT_INITIATED = -10;

};
