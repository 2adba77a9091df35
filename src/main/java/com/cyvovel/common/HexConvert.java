package com.cyvovel.common;

/**
 * Converts between byte arrays and strings of two lower case hex digits a byte.
 */
public class HexConvert
{
	private static final char[] HEX_CHARS = "0123456789abcdef".toCharArray();

	/**
	 * Reads a string of hex digit pairs, upper or lower case, into bytes; "01ff" gives {1, -1}.
	 */
	public static byte[] fromHexString( String hex )
	{
		// The length is halved and rounded down, so an odd last digit is dropped; "abc" gives one
		// byte.
		byte[] bytes = new byte[hex.length() / 2];
		for ( int i = 0; i < bytes.length; i++ )
		{
			bytes[i] = (byte) Integer.parseInt( hex.substring( 2 * i, 2 * i + 2 ), 16 );
		}
		return bytes;
	}

	/**
	 * Writes each byte as two lower case hex digits.
	 */
	public static String toHexString( byte[] bytes )
	{
		StringBuffer sb = new StringBuffer( bytes.length * 2 );
		for ( int i = 0; i < bytes.length; i++ )
		{
			// The mask removes the sign bits the shift copies from a negative byte, so -1 gives
			// "ff".
			sb.append( HEX_CHARS[( bytes[i] >> 4 ) & 0x0F] );
			sb.append( HEX_CHARS[bytes[i] & 0x0F] );
		}
		return sb.toString();
	}
}
