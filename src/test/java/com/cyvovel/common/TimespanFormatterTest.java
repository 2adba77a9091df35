/*
 * Checks that TimespanFormatter turns seconds into h:mm:ss and back, and that bad input gives
 * null.
 */
package com.cyvovel.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class TimespanFormatterTest
{
	private TimespanFormatter formatter = new TimespanFormatter();

	@Test
	public void formatsAndParsesBothWays()
	{
		// 3725 s = 3600 + 120 + 5, giving 1 h, 2 min, 5 s. Minutes and seconds are padded to two
		// digits; hours are not.
		assertEquals( "1:02:05", formatter.format( 3725 ) );
		assertEquals( "-1:02:05", formatter.format( -3725 ) );
		// Hours are not wrapped at 24, so 130 hours print as 130.
		assertEquals( "130:24:04", formatter.format( 130 * 3600 + 24 * 60 + 4 ) );
		assertEquals( new Long( 605 ), formatter.parse( "0:10:05" ) );
		// A bare number is read as seconds.
		assertEquals( new Long( 35 ), formatter.parse( "35" ) );
		TimespanFormatter.main( new String[0] );
	}

	@Test
	public void badInputGivesNull()
	{
		assertNull( formatter.parse( null ) );
		assertNull( formatter.parse( "a23:32" ) );
		// A leading minus is refused when parsing, even though format writes one.
		assertNull( formatter.parse( "-5" ) );
	}
}
