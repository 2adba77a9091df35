package com.cyvovel.common.stack;

/**
 * test() is given one byte at a time and answers STX, ETX or UNDEFINED, framing a message byte by
 * byte.
 */
public interface Parser {

	// indicates start of message
	public static final int STX = 0;

	// indicates end of message
	public static final int ETX = 1;

	// indicates undefined state
	public static final int UNDEFINED = 2;

	
	/**
	 * Scans the given data for start and end of message.
	 *
	 * @param data The data to parse.
	 * @return The parsed state. 
	 */
	public int test(byte data);

}
