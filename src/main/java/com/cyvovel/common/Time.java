/*
 * Wraps a java.util.Date so it can be parsed from and printed as a strict GMT
 * "yyyy-MM-dd'T'HH:mm:ss" string, and shifted forward or back by milliseconds. Each parse or
 * format builds its own formatter from the shared GMT zone, so no formatter state is kept between
 * calls.
 */
package com.cyvovel.common;

import java.text.ParsePosition;
import java.util.TimeZone;

public class Time extends java.util.Date 
{
	public Time()
	{
		super();
	}
	public Time( long msec )
	{
		// The no-argument constructor first sets the current time, which setTime then overwrites.
		this();
		setTime( msec );
	}
	public Time( String wcarTime ) throws IllegalArgumentException
	{
		this();
		setTime( wcarTime );
	}

	// Creates a strict GMT formatter for the "yyyy-MM-dd'T'HH:mm:ss" format
	private java.text.SimpleDateFormat getSimpleDateFormatter()
	{
		java.text.SimpleDateFormat _wcarFormatter =
			new java.text.SimpleDateFormat( "yyyy-MM-dd'T'HH:mm:ss");

		_wcarFormatter.setTimeZone( gmtTimeZone );
		_wcarFormatter.setLenient( false );
		return _wcarFormatter;
	}

	public void inc( long msec )
	{
		setTime( getTime() + msec );
	}
	public void dec( long msec )
	{
		setTime( getTime() - msec );
	}
	public void inc( Time time )
	{
		inc( time.getTime() );
	}
	public void dec( Time time )
	{
		dec( time.getTime() );
	}
	public void setTime( String wcarTime ) throws IllegalArgumentException
	{
		java.text.SimpleDateFormat _wcarFormatter = getSimpleDateFormatter();
		// Parsing with a ParsePosition returns null instead of throwing on bad input, and text
		// after the seconds field is ignored.
		java.util.Date date = _wcarFormatter.parse( wcarTime, new ParsePosition(0) );
		if ( null == date )
			throw new IllegalArgumentException( "Invalid date string given to method 'setTime'!" );
		setTime( date.getTime() );
	}
	public String toString()
	{
		java.text.SimpleDateFormat _wcarFormatter = getSimpleDateFormatter();
		return _wcarFormatter.format( this );
	}
	public String toString( String format )
	{
		java.text.SimpleDateFormat formatter = new java.text.SimpleDateFormat( format );
		formatter.setTimeZone( gmtTimeZone );
		formatter.setLenient( false );
		return formatter.format( this );
	}
	/**
	 * The Date holds only epoch milliseconds, so GMT applies only when the value is formatted.
	 */
	static public Time getCurrentGMT()
	{
		return new Time();
	}
	/**
	 * Changes the given object itself and returns that same instance, not a copy.
	 */
	static public Time inc( Time time, long msec )
	{
		time.inc( msec );
		return time;
	}
	static public Time dec( Time time, long msec )
	{
		time.dec( msec );
		return time;
	}


	// ---------------------- Class Members ----------------------

	private static final TimeZone gmtTimeZone = TimeZone.getTimeZone( "GMT" );


}
