/*
 * Checks the application and system exception types: unique ids, kept parameter indexes, message
 * formats, logging once, and how ExceptionUtil wraps or passes through a cause.
 */
package com.cyvovel.common.exceptions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.ejb.EJBException;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.Logger;
import org.apache.log4j.spi.LoggingEvent;
import org.junit.Test;

public class ExceptionsTest
{
	@Test
	public void applicationExceptionsHaveUniqueIds()
	{
		RightsException first = new RightsException( "one" );
		RightsException second = new RightsException( "two", new IOException() );
		assertFalse( first.getUniqueExceptionId().equals( second.getUniqueExceptionId() ) );
		RightsException.main( new String[0] );
		ValidationError.main( new String[0] );
	}

	@Test
	public void parameterExceptionsKeepTheirIndexes()
	{
		// The indexes are copied into an ArrayList so that they compare in order with the expected
		// list.
		assertEquals( Arrays.asList( 1L, 2L ), new ArrayList( new InvalidLengthException( Arrays.asList( 1L, 2L ), "too long" ).getFailedParameterIndexes() ) );
		assertEquals( Arrays.asList( 3L ), new ArrayList( new MandatoryException( 3L ).getFailedParameterIndexes() ) );
		InvalidLengthException tooLong = new InvalidLengthException( 4L, true, "long" );
		assertTrue( tooLong.isParameterToLong() );
		// The message puts the index into the sentence.
		assertEquals( "A function was called but parameter 5 was invalid.", new ParameterException( 5L ).getMessage() );
	}

	@Test
	public void validationExceptionNamesFieldAndReason()
	{
		ParameterValidationException e = new ParameterValidationException( new ValidationError( "name", ValidationError.NOT_UNIQUE_ERROR ) );
		// The message names the field, and the reason appears as "notUnique".
		assertEquals( "A function was called but parameter was invalid (name, notUnique).", e.getMessage() );
		assertEquals( 1, e.getFailedParameters().size() );
	}

	@Test
	public void systemExceptionCarriesItsIdAndLogsOnce()
	{
		final List logged = new ArrayList();
		Logger logger = Logger.getLogger( SystemException.class );
		// The appender records each logged message so the test can count what SystemException
		// writes.
		AppenderSkeleton appender = new AppenderSkeleton() {
			protected void append( LoggingEvent event )
			{
				logged.add( event.getMessage() );
			}
			public void close()
			{
			}
			public boolean requiresLayout()
			{
				return false;
			}
		};
		logger.addAppender( appender );
		try {
			IOException cause = new IOException( "disk" );
			SystemException e = new SystemException( "failed", cause );
			// The message format is "Unique ID=<id>;<text>;{<cause.toString()>}".
			assertEquals( "Unique ID=" + e.getUniqueId() + ";failed;{" + cause + "}", e.getMessage() );
			assertFalse( e.getUniqueId().equals( new SystemException( "again" ).getUniqueId() ) );
			e.log();
			// Two calls to log() must write only one entry.
			e.log();
			assertEquals( Arrays.asList( e.getMessage() ), logged );
		} finally {
			// Loggers are shared for the whole VM, so the appender is removed even if an assertion
			// fails.
			logger.removeAppender( appender );
		}
	}

	@Test
	public void exceptionUtilPassesSystemExceptionsThrough()
	{
		SystemException system = new SystemException( "system" );
		// A cause that is already a SystemException comes back as the same object, and the text
		// argument is dropped.
		assertSame( system, ExceptionUtil.createEjbException( "ignored", system ) );
		assertSame( system, ExceptionUtil.createRuntimeException( "ignored", system ) );
		IOException io = new IOException();
		EJBException wrapped = ExceptionUtil.createEjbException( "wrapped", io );
		assertTrue( wrapped instanceof SystemException );
		// Any other cause is wrapped in a SystemException, which is an EJBException, and can be
		// reached through getCausedByException().
		assertSame( io, wrapped.getCausedByException() );
	}
}
