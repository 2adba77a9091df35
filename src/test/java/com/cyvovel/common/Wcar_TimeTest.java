/*
 * Checks Wcar_Time with the default time zone set to GMT and after SetSwedishLocal(). The class
 * setup saves the default locale and time zone and the class teardown puts them back, since these
 * tests change JVM-wide defaults.
 */
package com.cyvovel.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Locale;
import java.util.TimeZone;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class Wcar_TimeTest
{
	private static Locale locale;
	private static TimeZone zone;

	@BeforeClass
	public static void swedish()
	{
		locale = Locale.getDefault();
		zone = TimeZone.getDefault();
		TimeZone.setDefault( TimeZone.getTimeZone( "GMT" ) );
		Wcar_Time.SetSwedishLocal();
	}

	@AfterClass
	public static void restore()
	{
		Locale.setDefault( locale );
		TimeZone.setDefault( zone );
	}

	@Test
	public void parsesPrintsAndFormatsForVoc()
	{
		Wcar_Time time = new Wcar_Time( "2004-03-15T08:05:09" );
		assertEquals( "2004-03-15T08:05:09", time.toString() );
		// The VOC form drops the date's dashes but keeps the time's colons.
		assertEquals( "20040315T08:05:09", time.toVocString() );
		assertEquals( "2004-03-15T08:05:09", new Wcar_Time( time ).toString() );
	}

	@Test
	public void addsAndSubtractsSpansPast25Days()
	{
		Wcar_Time time = new Wcar_Time( "2004-03-15T08:05:09" );
		// Each span in this test is longer than Integer.MAX_VALUE ms (about 24.8 days); 1000 hours
		// is 3.6e9 ms. Trace: 1000 h is 41 days 16 h, and Mar 15 08:05:09 + 41 d is Apr 25
		// 08:05:09, so adding 16 h gives Apr 26 00:05:09.
		time.AddHours( 1000 );
		assertEquals( "2004-04-26T00:05:09", time.toString() );
		time.SubtractHours( 1000 );
		// 3000000 s is 34 days 17 h 20 min. Mar 15 + 34 d is Apr 18 08:05:09, and adding 17:20
		// gives Apr 19 01:25:09.
		time.AddSeconds( 3000000 );
		assertEquals( "2004-04-19T01:25:09", time.toString() );
		time.SubtractSeconds( 3000000 );
		// 50000 min is the same 3000000 s, so the result matches the seconds case.
		time.AddMinutes( 50000 );
		assertEquals( "2004-04-19T01:25:09", time.toString() );
		time.AddDays( -35 );
		assertEquals( "2004-03-15T01:25:09", time.toString() );
	}

	@Test
	public void readsTheDocumentedFormInAnyLocale()
	{
		// With a US default locale, the documented form must still parse. The finally block brings
		// back the setting the other tests expect.
		Locale.setDefault( Locale.US );
		try {
			assertEquals( "20040315T08:05:09", new Wcar_Time( "2004-03-15T08:05:09" ).toVocString() );
			assertTrue( Wcar_Time.IsValidTimeString( "2004-03-15T08:05:09" ) );
		} finally {
			Wcar_Time.SetSwedishLocal();
		}
	}

	@Test
	public void checksTimeStrings()
	{
		assertTrue( Wcar_Time.IsValidTimeString( "2004-03-15T08:05:09" ) );
		// The refused forms are, in order: a space instead of T, month 13, hour 24, a non-digit in
		// the seconds, and no seconds at all.
		assertFalse( Wcar_Time.IsValidTimeString( "2004-03-15 08:05:09" ) );
		assertFalse( Wcar_Time.IsValidTimeString( "2004-13-15T08:05:09" ) );
		assertFalse( Wcar_Time.IsValidTimeString( "2004-03-15T24:05:09" ) );
		assertFalse( Wcar_Time.IsValidTimeString( "2004-03-15T08:05:9x" ) );
		assertFalse( Wcar_Time.IsValidTimeString( "2004-03-15T08:05" ) );
	}
}
