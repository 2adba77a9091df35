/*
 * Checks that BaseSessionContext builds delegates, which are proxies that route a business
 * interface's calls through a filter chain to an implementation. It uses a default config,
 * "delegates.xml", and XML files written to temp files. Echo and the two filters test the order of
 * the chain. The Order and Price types are targets for the naming patterns, and Wrong is a type
 * that must be refused.
 */
package com.cyvovel.common.j2ee;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.Method;
import java.util.Iterator;

import org.junit.Test;

import com.cyvovel.common.exceptions.SystemException;

public class BaseSessionContextTest
{
	public interface Echo
	{
		String echo( String text );
		String secret();
	}

	public static class EchoImpl implements Echo
	{
		public String echo( String text )
		{
			return text;
		}

		public String secret()
		{
			throw new IllegalStateException( "the filter lets this through" );
		}
	}

	/** Stops calls of secret(), passes the rest on */
	public static class Stop implements Filter
	{
		public Object filter( Method method, Object[] args, FilterChain chain, Iterator next ) throws Exception
		{
			// Returning without calling chain.filter ends the chain, so EchoImpl.secret() and its
			// exception are never reached.
			return "secret".equals( method.getName() ) ? "stopped" : chain.filter( method, args, next );
		}
	}

	public static class Upper implements Filter
	{
		public Object filter( Method method, Object[] args, FilterChain chain, Iterator next ) throws Exception
		{
			// Upper runs the rest of the chain first and changes only the value it gets back.
			return ( (String) chain.filter( method, args, next ) ).toUpperCase();
		}
	}

	public interface OrderService
	{
	}

	public static class OrderServiceImpl implements OrderService
	{
	}

	public static class OrderServiceBean implements OrderService
	{
	}

	public interface PriceApi
	{
	}

	public static class PriceHandler implements PriceApi
	{
	}

	public interface Wrong
	{
	}

	@Test
	public void proxiesCallsThroughTheFilterChain()
	{
		BaseSessionContext context = new BaseSessionContext();
		Echo echo = (Echo) context.createDelegate( "main", Echo.class );
		// "HI" shows that config "main" puts Upper on the chain for Echo.
		assertEquals( "HI", echo.echo( "hi" ) );
		// "STOPPED" means Upper comes before Stop: Stop answers "stopped" and Upper upper-cases it
		// on the way back.
		assertEquals( "STOPPED", echo.secret() );
		// The unnamed lookup returns "hi" unchanged, so its chain has no Upper.
		assertEquals( "hi", ( (Echo) context.createDelegate( Echo.class ) ).echo( "hi" ) );
	}

	@Test
	public void patternsFindTheirImplementations()
	{
		BaseSessionContext context = new BaseSessionContext( "delegates.xml" );
		// In "delegates.xml", OrderService must resolve to OrderServiceBean, not OrderServiceImpl,
		// and PriceApi to PriceHandler.
		assertTrue( context.createDelegate( OrderService.class ) instanceof OrderServiceBean );
		assertTrue( context.createDelegate( PriceApi.class ) instanceof PriceHandler );
	}

	@Test
	public void regexpPatternsAreTriedBeforeSuffixPatternsInAnyOrder() throws Exception
	{
		String suffix = "<delegatepattern packageStartsWith='com.cyvovel' interfaceEndsWith='Service' implEndsWith='ServiceImpl'/>";
		String regexp = "<delegatepattern substitute='s/(.*)Service/$1ServiceBean/'/>";
		// The suffix rule alone would give ...$OrderServiceImpl. The greedy regexp turns
		// "...$OrderService" into "...$OrderServiceBean". The second context reverses the order in
		// the file, and Bean still wins, so regexp rules are tried first whatever their order.
		BaseSessionContext context = new BaseSessionContext( file( "<business-delegates name='c'>" + regexp + suffix + "</business-delegates>" ) );
		assertTrue( context.createDelegate( OrderService.class ) instanceof OrderServiceBean );
		context = new BaseSessionContext( file( "<business-delegates name='c'>" + suffix + regexp + "</business-delegates>" ) );
		assertTrue( context.createDelegate( OrderService.class ) instanceof OrderServiceBean );
	}

	@Test
	public void refusesAnImplementationOfAnotherInterface()
	{
		try {
			// Creating this delegate must fail with a SystemException, not return a proxy.
			new BaseSessionContext().createDelegate( "main", Wrong.class );
			fail();
		} catch( SystemException expected ) {
		}
	}

	@Test
	public void ignoresASecondConfigOfTheSameName() throws Exception
	{
		BaseSessionContext context = new BaseSessionContext( file( "<business-delegates name='a'/><business-delegates name='a'>"
			+ delegate( "Echo", "EchoImpl", "" ) + "</business-delegates>" ) );
		// When two configs share a name, the first one, which is empty, is kept, so the Echo
		// delegate from the second is not found.
		assertEquals( null, context.getDelegateConfig( "a" ).getDelegate( Echo.class ) );
	}

	@Test
	public void refusesTheSameFilterTwiceInAChain() throws Exception
	{
		String filter = "<filter filterImpl='" + getClass().getName() + "$Upper'/>";
		try {
			// The same filter class twice in one chain is refused while the file is read, not
			// later when a call is made.
			new BaseSessionContext( file( "<business-delegates name='b'>" + delegate( "Echo", "EchoImpl", filter + filter ) + "</business-delegates>" ) );
			fail();
		} catch( SystemException expected ) {
		}
	}

	private String delegate( String iface, String impl, String filters )
	{
		// Nested classes are written with '$', their binary names, which is the form class loading
		// expects.
		String prefix = getClass().getName() + "$";
		return "<delegate businessInterface='" + prefix + iface + "' businessImpl='" + prefix + impl + "'><filter-chain>"
			+ filters + "</filter-chain></delegate>";
	}

	private static File file( String configs ) throws Exception
	{
		// The file is wrapped in a <delegates> root and deleted when the VM exits.
		File file = File.createTempFile( "delegates", ".xml" );
		file.deleteOnExit();
		FileWriter writer = new FileWriter( file );
		writer.write( "<delegates>" + configs + "</delegates>" );
		writer.close();
		return file;
	}
}
