package com.cyvovel.common;

import java.sql.Time;
import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;

/**
 * This class is a common time representation for Wireless Car systems.
 * <br>
 * It is based on the Java Date representation, but in order to avoid having to have multiple time representations, this
 * class provides the "extra" functionality missing in the Java Date object.
 */
public class Wcar_Time
{
	/**
	 * Creates a new object with the current time in GMT.
	 */
	public Wcar_Time()
	{
		// Shifts the current instant by the default zone's raw and daylight offsets, so the stored
		// millis are wall-clock GMT read in the local zone, not a true UTC instant.
		m_oDateValue = Wcar_Time.GetCurrentTimeInGMT();		
	}

	/**
	 * Creates a new object with the given Java Date object as the time value.
	 * @param t The given Java Date object
	 */
	public Wcar_Time(Date t)
	{
		// Copies the millis so later changes to the caller's Date do not reach this object.
		m_oDateValue = new Date(t.getTime());
	}
	
	/**
	 * Creates a new object with the time from another Wireless Car Time object.
	 * @param oTime Another Wcar_Time object
	 */
	public Wcar_Time(Wcar_Time oTime)
	{
		// Copies rather than shares the other object's Date, because the add and subtract methods
		// mutate it in place.
		m_oDateValue = new Date(oTime.GetTime().getTime());
	}

	/**
	 * Creates a new object with the given JAVASQL Timestamp object as the time value.
	 * @param oTime The given JAVASQL Timestamp object
	 */
	public Wcar_Time(java.sql.Timestamp oTime)
	{
		// Only the millisecond value is kept; a Timestamp's extra nanosecond precision below one
		// millisecond is dropped.
		m_oDateValue = new Date(oTime.getTime());
	}


	/**
	 * Creates a new object from a string in the format yyyy-mm-ddThh:mm:ss. The "T" is by convention spelled with uppercase.
	 * The time is assumed to be given in GMT.
	 * @param sGMT The string representation of the time in GMT.
	 */
	public Wcar_Time(String sGMT)
	{
		// The string is parsed with the default locale's short date and medium time format, or else
		// in the documented form, whatever the default locale.
		m_oDateValue = new Date();
		Date oTime = ParseTimeString(sGMT);
		// ParseTimeString returns null on a parse error, which makes this line throw
		// NullPointerException.
		m_oDateValue.setTime(oTime.getTime());
	}

	/**
	 * Set the default locale to Swedish.
	 */
	public static void SetSwedishLocal()
	{
		Locale locSwe = new Locale("sv", "SE");
		// Changes the default for the whole JVM, which alters every DateFormat.getDateTimeInstance
		// call in this class.
		Locale.setDefault(locSwe);
	}

	/**
	 * Returns true if the string is correctly formated and false if not. WARNING! Only vectors with a valid
	 * format AND with values that make a valid parts of a time in GMT returns true. This is of course needed as Java
	 * treats time values > 23:59:59 as valid.
	 */
	public static boolean IsValidTimeString(String sTime)
	{
		final int YEAR_BEGIN = 0;
		final int YEAR_LENGTH = 4;
		final int MONTH_BEGIN = 5;
		final int MONTH_LENGTH = 2;
		final int DAY_BEGIN = 8;
		final int DAY_LENGTH = 2;
		final int HOUR_BEGIN = 11;
		final int HOUR_LENGTH = 2;
		final int MINUTE_BEGIN = 14;
		final int MINUTE_LENGTH = 2;
		final int SECOND_BEGIN = 17;
		final int SECOND_LENGTH = 2;
		final int TIME_STRING_LENGTH = 19;
		final char STRING_DATE_TIME_SPACE = 'T';
		final char MINUS = '-';
		final char COLUMN = ':';
	
		final int DAY_DELIMITER = 4;  //Delimiter between year and month
		final int MONTH_DELIMITER = 7;  //Delimiter between month and day
		final int HOUR_DELIMITER = 13; //Delimiter between day and hour
		final int MINUTE_DELIMITER = 16; //Delimiter between hour and minute
		
		String sDateTime;
		String sYear;
		String sMonth; //1-12
		String sDay; //1-31
		String sMinute; //0-59
		String sHour; //0-23
		String sSec; //0-59

	    //Check for valid length
		if ((sTime.length() == TIME_STRING_LENGTH))
		{
			//Check if the string "T" is corretly placed
			if ((sTime.charAt(HOUR_DELIMITER - 3) == STRING_DATE_TIME_SPACE))
			{
				//Check that '-' is placed correctly
				if ((sTime.charAt(DAY_DELIMITER) == MINUS) && (sTime.charAt(MONTH_DELIMITER) == MINUS))
				{
					//Check that ':' is placed correctly
					if ((sTime.charAt(HOUR_DELIMITER) == COLUMN) && (sTime.charAt(MINUTE_DELIMITER) == COLUMN))
					{
						sYear = sTime.substring(YEAR_BEGIN, (YEAR_BEGIN + YEAR_LENGTH));
						sMonth = sTime.substring((MONTH_BEGIN), (MONTH_BEGIN + MONTH_LENGTH));
						sDay = sTime.substring(DAY_BEGIN, (DAY_BEGIN + DAY_LENGTH));
						sHour = sTime.substring(HOUR_BEGIN, (HOUR_BEGIN + HOUR_LENGTH));
						sMinute = sTime.substring(MINUTE_BEGIN, (MINUTE_BEGIN + MINUTE_LENGTH));
						sSec = sTime.substring(SECOND_BEGIN, (SECOND_BEGIN + SECOND_LENGTH));

						//Check form valid range, can be used since value has been frmatted (two digits)
						try
						{
							// Four digits are required by position, but any year value passes,
							// including "0000".
							Integer.parseInt(sYear); //Checks for numeric values, no range check as of yet
							int iMonth = Integer.parseInt(sMonth);
							int iDay = Integer.parseInt(sDay);
							int iHour = Integer.parseInt(sHour);
							int iMin = Integer.parseInt(sMinute);
							int iSec = Integer.parseInt(sSec);

							//Check for valid month 1-12
							if (iMonth < 1 || iMonth > 12)
								return false;
							//Check for valid day 1-31
							if (iDay < 1 || iDay > 31)
								return false;
							//Check for valid hour 0-23
							if (iHour < 0 || iHour > 23)
								return false;
							//Check for valid minute 0-59
							if (iMin < 0 || iMin > 59)
								return false;
							//Check for valid second 0-59
							if (iSec < 0 || iSec > 59)
								return false;
						}
						catch (NumberFormatException nfEx)
						{
							return false;
						}

						// Passing the range checks is not enough; the string must also parse in
						// the documented form, whatever the default locale.
						try
						{
							//replace the "T" with space and parse
							sDateTime = sTime.replace(STRING_DATE_TIME_SPACE, ' ');
							new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(sDateTime);
						}
						catch (ParseException ex)
						{
							return false;
						}

						return true;
					}
					return false;
				}
				return false;
			}
			return false;
		}
		return false;
	}

	/**
	 * Get the time.
	 * @return The java.util.Date representation of the Wireless Car Time object.
	 */
	public Date GetTime()
	{
		// Returns the live internal Date, so a caller that mutates it changes this object.
		return m_oDateValue;
	}
	public void SetTime(Date t)
	{
		m_oDateValue.setTime(t.getTime());
	}

	/**
	 * Add seconds to the time.
	 * @param seconds The number of seconds to add to the time.
	 */
	public void AddSeconds(int seconds)
	{
		m_oDateValue.setTime(m_oDateValue.getTime() + ((long)seconds * 1000));
	}
	/**
	 * Subtract seconds to the time.
	 * @param seconds The number of seconds to subtract from the time.
	 */
	public void SubtractSeconds(int seconds)
	{
		m_oDateValue.setTime(m_oDateValue.getTime() - ((long)seconds * 1000));
	}

	/**
	 * Add minutes to the time.
	 * @param mins The number of minutes to add to the time.
	 */
	public void AddMinutes(int mins)
	{
		m_oDateValue.setTime(m_oDateValue.getTime() + ((long)mins * 60000));
	}

	/**
	 * Add hours to the time.
	 * @param hours The number of hours to add to the time.
	 */
	public void AddHours(int hours)
	{
		m_oDateValue.setTime(m_oDateValue.getTime() + ((long)hours * 3600000));
	}
	/**
	 * Subtract hours from the time.
	 * @param hours The number of hours to subtract from the time.
	 */
	public void SubtractHours(int hours)
	{
		m_oDateValue.setTime(m_oDateValue.getTime() - ((long)hours * 3600000));
	}

	/**
	 * Add days to the time.
	 * @param days The number of days to add to the time.
	 */
	public void AddDays(int days)
	{
		// The cast to long keeps large day counts from overflowing; 1 day = 86400000 ms.
		m_oDateValue.setTime(m_oDateValue.getTime() + ((long)days * 86400000));
	}

	/**
	 * Helper method to parse a string representation
	 * of the date.
	 * @param sGMT The string representation of the time.
	 * @return A Date object if the parse is successful, null
	 * otherwise.
	 */
	public static Date ParseTimeString(String sGMT)
	{
		try
		{
			String sDateTime;
			//replace the "T" with space and parse
			sDateTime = sGMT.replace('T', ' ');
			// The default locale's layout is tried first, then the documented form; a string that
			// matches neither yields null, not an exception.
			Date d = (DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.MEDIUM)).parse(sDateTime);
			return d;
		}
		catch (ParseException ex)
		{
			try
			{
				return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").parse(sGMT);
			}
			catch (ParseException ex2)
			{
			}
			m_Logger.warn("Parse error: sGMT = " + sGMT);
			return null;
		}
	}

	/**
	 * Convert the Wireless Car Time object to a string. The string will have the format (yyyy-mm-ddThh:mm:ss).
	 * The "T" is by convention spelled with uppercase.
	 */
	public String toString()
	{
		String sDateTime;
		sDateTime = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.MEDIUM).format(m_oDateValue);
		// Every space becomes 'T', so a locale format whose date or time part holds spaces gets
		// more than one 'T'.
		sDateTime = sDateTime.replace(' ', 'T');
		return sDateTime;
	}

	/**
	* Set a time object to be the current time.
	* @param oTime The Time object to modify with the current time.
	*/
	public static void SetCurrentTime(Date oTime)
	{
		Date oDate = GetCurrentTime();
		oTime.setTime(oDate.getTime());
	}

	/**
	* Set a time object to be the current GMT time.
	* @param oTime The  object to modify with the current time in GMT.
	*/
	public static void SetCurrentGMT(Date oTime)
	{
		Date oDate = GetCurrentTimeInGMT();
		oTime.setTime(oDate.getTime());
	}

	/**
	* Get the current time.
	* @return A Date object containing the current time.
	*/
	public static Date GetCurrentTime()
	{
		long lNow = System.currentTimeMillis();
		java.sql.Date oDate = new java.sql.Date(lNow);
		return oDate;
	}

	/**
	* Get the current time in GMT.
	* @return A Date object containing the current time in GMT.
	*/
	public static Date GetCurrentTimeInGMT()
	{
		Calendar cal = Calendar.getInstance();
		// With a zone at +1 and DST active, 3600000 + 3600000 ms are subtracted, 2 hours in total.
		long lNow = System.currentTimeMillis() - cal.get(Calendar.ZONE_OFFSET) - cal.get(Calendar.DST_OFFSET);
		java.sql.Date oDate = new java.sql.Date(lNow);
		return oDate;
	}

	/**
	 * Get the current time in GMT. The string will have the format (yyyy-mm-ddThh:mm:ss).
	 * The "T" is by convention spelled with uppercase.
	 * @return The currenttime in GMT as a String.
	 */
	public static String GetCurrentTimeAsString()
	{
		Calendar cal = Calendar.getInstance();
		long lNow = System.currentTimeMillis() - cal.get(Calendar.ZONE_OFFSET) - cal.get(Calendar.DST_OFFSET);
		java.sql.Date oDate = new java.sql.Date(lNow);
		// Date and Time toString both use the local zone, so the shifted millis print as GMT
		// wall-clock text.
		Time oTime = new Time(lNow);
		String sTime = oDate.toString() + "T" + oTime.toString();
		return sTime;
	}

	/**
	 * Get the current time in GMT as a string.
	 * @return The current GMT time as a VOC String.
	 */
	public static String GetCurrentTimeAsVocString()
	{
		Calendar cal = Calendar.getInstance();
		long lNow = System.currentTimeMillis() - cal.get(Calendar.ZONE_OFFSET) - cal.get(Calendar.DST_OFFSET);
		java.sql.Timestamp ts = new java.sql.Timestamp(lNow);

		// clear() before setTime means only the shifted timestamp defines the calendar fields.
		cal.clear();
		cal.setTime(ts);
		// Gives a compact form with no dashes but with colons, e.g. "20040315T08:05:09".
		SimpleDateFormat formatter            = new SimpleDateFormat("yyyyMMdd'T'HH':'mm':'ss");
		String sTimeStamp = formatter.format(cal.getTime());

		return sTimeStamp;
	}

	/**
	 * Gets a Date (java.util.Date will fail, java.sql.date will work) in string format.
	 * @param d The date to convert.
	 * @return The date and time joined by "T".
	 */
	public static String GetAsWcarString(Date d)
	{
		long lNowMs = d.getTime();
		Time oTime = new Time(lNowMs);
		// d.toString() gives "yyyy-mm-dd" only for java.sql.Date; a plain java.util.Date gives its
		// long text form.
		String sTime = d.toString() + "T" + oTime.toString();
		return sTime;
	}

	/**
	 * Get this object as a VOC string.
	 * @return This time as a String.
	 */
	public String toVocString()
	{
		Calendar cal = Calendar.getInstance();
		// No GMT shift is applied here; the stored value is formatted as it stands.
		java.sql.Timestamp ts = new java.sql.Timestamp(m_oDateValue.getTime());

		cal.clear();
		cal.setTime(ts);
		SimpleDateFormat formatter            = new SimpleDateFormat("yyyyMMdd'T'HH':'mm':'ss");
		String sTimeStamp = formatter.format(cal.getTime());

		return sTimeStamp;

	}

	/**
	 * Shared by all instances and used for parse warnings.
	 */
	static Logger m_Logger = LogManager.getLogger(Wcar_Time.class.getName());
	protected Date m_oDateValue;
}
