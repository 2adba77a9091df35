package com.cyvovel.common.util.xml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.net.URL;

import org.junit.Test;

public class XmlQueryLoaderTest
{
	@Test
	public void loadsNamedQueries() throws Exception
	{
		XmlQueryLoader loader = new XmlQueryLoader( getClass().getResource( "/queries.xml" ) );
		assertEquals( "SELECT name FROM car WHERE id = ?", loader.getQuery( "carName" ) );
		try {
			loader.getQuery( "noSuchQuery" );
			fail();
		} catch( QueryNotFoundException expected ) {
			assertEquals( "Query 'noSuchQuery' not found in queries.xml", expected.getMessage() );
		}
	}

	@Test( expected = RuntimeException.class )
	public void refusesAMissingFile() throws Exception
	{
		new XmlQueryLoader( new URL( "file:/no/such/queries.xml" ) );
	}
}
