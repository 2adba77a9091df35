/*
 * Turns a count of seconds into an hours, minutes and seconds string and reads such strings back
 * into seconds. format and parse both use the same separator field, so setSeparator changes how
 * both of them behave.
 */
package com.cyvovel.common;

import java.util.NoSuchElementException;
import java.util.Stack;
import java.util.StringTokenizer;

public class TimespanFormatter
{

	public TimespanFormatter()
	{
	}

	public String format( long seconds )
	{
		long lTmp;
		String timespan = null;
		String hours;
		String minutes;
		String secs;

		// The sign is handled apart and added as a leading "-" below. For example, -65 becomes
		// "-0:01:05".
		long leftToParse = Math.abs( seconds );

		lTmp = leftToParse % 60;
		if ( lTmp < 10 ) {
			secs = new StringBuffer().append( "0" ).append( String.valueOf( lTmp ) ).toString();
		} else {
			secs = String.valueOf( lTmp );
		}

		leftToParse /= 60;
		lTmp = leftToParse % 60;
		if ( lTmp < 10 ) {
			minutes = new StringBuffer().append( "0" ).append( String.valueOf( lTmp ) ).toString();
		} else {
			minutes = String.valueOf( lTmp );
		}

		leftToParse /= 60;
		// Hours are neither padded nor capped at 24. For example, 130 hours gives "130:24:04" in
		// main.
		hours = String.valueOf( leftToParse );

		if ( seconds < 0 ) {
			timespan = new StringBuffer().append( "-" ).append( hours ).append( separator ).append( minutes ).append( separator ).append( secs ).toString();
		} else {
			timespan = new StringBuffer().append( hours ).append( separator ).append( minutes ).append( separator ).append( secs ).toString();
		}

		return timespan;

	}

	public Long parse( String timeSpanString )
	{
		if ( timeSpanString == null ) {
			return null;
		}

		long lNrOfSecs = 0;
		String sTmp;

		// The tokens are popped in reverse, so the last field counts as seconds, the one before as
		// minutes, and so on. For example, "10:05" gives 5*1 + 10*60 = 605.
		Stack vTokens = new Stack();

		// StringTokenizer treats each separator character as a delimiter and skips empty fields,
		// so "1::5" reads as 65.
		StringTokenizer tokenStr = new StringTokenizer( timeSpanString, separator );
	
		try {
			while ( tokenStr.hasMoreTokens() ) {
				sTmp = tokenStr.nextToken();

				vTokens.push( sTmp );
			}

			long factor = 1;
			while ( ! vTokens.empty() ) {
				sTmp = (String)vTokens.pop();

				try {
					lNrOfSecs += Long.parseLong( sTmp ) * factor;
					// More than three fields keep multiplying by 60, so "1:0:0:0" gives 216000.
					factor = factor * 60;
				} catch ( NumberFormatException nfe ) {
						System.out.println( new StringBuffer().append( "Invalid timespan string '" ).append( timeSpanString ).append( "', error: " ).append( nfe.toString() ).append( " !" ).toString() );
					return null;
				}

			}
		} catch ( NoSuchElementException nseEx ) {
			System.out.println( new StringBuffer().append( "The timespan string was invalid '" ).append( timeSpanString ).append( "' !" ).toString() );
			return null;
		}

		// A negative total, as from "0:-5", gives null.
		if ( lNrOfSecs > -1 ) {
			return new Long( lNrOfSecs );
		} else {
			return null;
		}

	}

	public void setSeparator( String s )
	{
		separator = s;
	}

	public String getSeparator()
	{
		return separator;
	}

	public static void main( String[] args )
	{
		TimespanFormatter tsf = new TimespanFormatter();

		String s1 = tsf.format( 30 * 60 );
		String s2 = tsf.format( 8 );
		String s3 = tsf.format( 60 * 60 + 5 * 60 + 4 );
		// The overflowing 64 seconds carry over, so 73504 seconds prints as "20:25:04".
		String s4 = tsf.format( 20 * 60 * 60 + 24 * 60 + 64 );
		String s5 = tsf.format( 130 * 60 * 60 + 24 * 60 + 64 );

		System.out.println( new StringBuffer().append( "secs to string Result: " ).append( s1 ).append( ", " ).append( s2 ).append( ", " ).append( s3 ).append( ", " ).append( s4 ).append( ", " ).append( s5 ).toString() );


		Long l1 = tsf.parse( "0:10:05" );		// valid
		Long l2 = tsf.parse( "200:00:10" ); 	// valid
		Long l3 = tsf.parse( "10:05" );		// valid
		Long l4 = tsf.parse( "35" );		// valid
		tsf.parse( "" );
		tsf.parse( "a23:32" );		// invalid

		System.out.println( new StringBuffer().append( "String to secs Result: " ).append( l1.toString() ).append( ", " ).append( l2.toString() ).append( ", " ).append( l3.toString() ).append( ", " ).append( l4.toString() ).toString() );

	}

	private String separator = ":";

}
