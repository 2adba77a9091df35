/*
 * Checks parsing, printing and millisecond arithmetic of Time in GMT.
 */
package com.cyvovel.common;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class TimeTest
{
	@Test
	public void parsesPrintsAndCountsInGmt()
	{
		Time time = new Time( "2004-03-15T08:05:09" );
		// 2004-03-15 is 12418 + 74 = 12492 days after 1970-01-01. 12492 × 86400 s plus 8:05:09
		// (29109 s) is 1079337909 s, which is 1079337909000 ms.
		assertEquals( 1079337909000L, time.getTime() );
		assertEquals( "2004-03-15T08:05:09", time.toString() );

		time.inc( 3600000L );
		assertEquals( "2004-03-15T09:05:09", time.toString() );
		// Trace: 09:05:09 minus a Time of 7200000 ms (two hours) is 07:05:09. Adding 0 leaves it
		// there, and the pattern drops the seconds.
		time.dec( new Time( 7200000L ) );
		assertEquals( "2004-03-15 07:05", Time.inc( time, 0 ).toString( "yyyy-MM-dd HH:mm" ) );
	}

	@Test( expected = IllegalArgumentException.class )
	public void refusesAnOutOfRangeField()
	{
		// Month 13 must be refused, not rolled over into the next year.
		new Time( "2004-13-15T08:05:09" );
	}
}
