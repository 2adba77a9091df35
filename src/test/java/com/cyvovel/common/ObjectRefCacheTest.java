/*
 * Binds a CounterHome under "CounterEJB" in the test naming server and drives ObjectRefCache
 * through it. It covers home and bean calls by method name, caching of references, one retry after
 * a RemoteException, method lookup by argument type, and calls that fail or use unknown names. The
 * static counters created and flakyCalls are shared by all tests; only the retry test resets them,
 * so the other tests do not check their values.
 */
package com.cyvovel.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import java.rmi.RemoteException;

import org.jboss.util.naming.NonSerializableFactory;
import org.junit.BeforeClass;
import org.junit.Test;

public class ObjectRefCacheTest
{
	public interface Counter
	{
		int add( Integer a, Integer b ) throws RemoteException;
		String flaky() throws RemoteException;
		String broken() throws RemoteException;
		String describe( int count, CharSequence text ) throws RemoteException;
		String down() throws RemoteException;
	}

	public interface CounterHome
	{
		Counter create() throws RemoteException;
	}

	static int created;
	static int flakyCalls;

	static class CounterBean implements Counter
	{
		public int add( Integer a, Integer b )
		{
			return a.intValue() + b.intValue();
		}

		public String flaky() throws RemoteException
		{
			// Only the first call after a reset throws; every later call succeeds.
			if( 1 == ++flakyCalls )
				throw new RemoteException( "once" );
			return "ok after " + created + " creates";
		}

		public String broken()
		{
			throw new IllegalStateException( "broken" );
		}

		public String describe( int count, CharSequence text )
		{
			return count + " " + text;
		}

		public String down() throws RemoteException
		{
			throw new RemoteException( "down" );
		}
	}

	@BeforeClass
	public static void bindHome() throws Exception
	{
		// NonSerializableFactory.rebind keeps the object in this VM and binds a reference to it.
		// This lets an anonymous home, which cannot be serialized, be looked up by name.
		NonSerializableFactory.rebind( TestServices.start(), "CounterEJB", new CounterHome() {
			public Counter create()
			{
				created++;
				return new CounterBean();
			}
		} );
	}

	@Test
	public void callsHomeAndEjbThroughTheCache() throws Throwable
	{
		ObjectRefCache cache = new ObjectRefCache();
		// A null argument array calls the no-argument create().
		Counter made = (Counter) cache.invokeHomeMethod( "CounterEJB", CounterHome.class, "create", null );
		assertEquals( 5, made.add( 2, 3 ) );
		assertEquals( new Integer( 7 ), cache.invokeEjbMethod( "CounterEJB", Counter.class, "add", new Object[] { 3, 4 } ) );
		Object ejb = cache.getEjbRef( "CounterEJB", Counter.class );
		// Asking twice for the same name returns the same cached object, for both the EJB and its
		// home.
		assertSame( ejb, cache.getEjbRef( "CounterEJB", Counter.class ) );
		assertSame( cache.getHomeRef( "CounterEJB", CounterHome.class ), cache.getHomeRef( "CounterEJB", CounterHome.class ) );
	}

	@Test
	public void retriesOnceAfterRemoteException() throws Throwable
	{
		ObjectRefCache cache = new ObjectRefCache();
		created = 0;
		flakyCalls = 0;
		// Trace: the first call creates a bean (created = 1), and flaky throws. The cache then
		// creates a new bean (created = 2) and calls again, which returns "ok after 2 creates"
		// with flakyCalls = 2.
		assertEquals( "ok after 2 creates", cache.invokeEjbMethod( "CounterEJB", Counter.class, "flaky", null ) );
		assertEquals( 2, flakyCalls );
	}

	@Test
	public void findsMethodsWithPrimitiveInterfaceAndNullParameters() throws Throwable
	{
		ObjectRefCache cache = new ObjectRefCache();
		// describe takes (int, CharSequence), so the lookup must accept an Integer for int and a
		// String for CharSequence. A null argument must match the reference parameter, and string
		// concatenation prints it as "null".
		assertEquals( "5 x", cache.invokeEjbMethod( "CounterEJB", Counter.class, "describe", new Object[] { 5, "x" } ) );
		assertEquals( "5 null", cache.invokeEjbMethod( "CounterEJB", Counter.class, "describe", new Object[] { 5, null } ) );
	}

	@Test
	public void aSecondRemoteExceptionReachesTheCaller() throws Throwable
	{
		try {
			// down throws on every call, so the retry also fails and the second RemoteException
			// reaches the caller.
			new ObjectRefCache().invokeEjbMethod( "CounterEJB", Counter.class, "down", null );
			fail();
		} catch( RemoteException expected ) {
		}
	}

	@Test
	public void otherExceptionsReachTheCallerAndUnknownNamesGiveNull() throws Throwable
	{
		ObjectRefCache cache = new ObjectRefCache();
		try {
			cache.invokeEjbMethod( "CounterEJB", Counter.class, "broken", null );
			fail();
		} catch( IllegalStateException expected ) {
		}
		// Every lookup under an unbound name returns null instead of throwing.
		assertNull( cache.invokeHomeMethod( "NoSuchEJB", CounterHome.class, "create", null ) );
		assertNull( cache.refreshEjbRef( "NoSuchEJB" ) );
		assertNull( cache.getEjbRef( "NoSuchEJB", Counter.class ) );
	}
}
