/*
 * Checks that XmlQueryLoader reads named SQL from a queries.xml URL. A known name returns its
 * statement, and an unknown name throws QueryNotFoundException whose message names both the query
 * and the file. The loader must also accept a file URL whose directory contains a space, and
 * constructing it from a missing file must throw a RuntimeException.
 */
package com.cyvovel.common.util.xml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class XmlQueryLoaderTest
{
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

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

	@Test
	public void loadsFromAPathWithSpaces() throws Exception
	{
		// File.toURI encodes the space as %20, so the loader must cope with an escaped URL path.
		File dir = folder.newFolder( "with spaces" );
		File file = new File( dir, "queries.xml" );
		// TemporaryFolder deletes the copy after the test.
		Files.copy( getClass().getResourceAsStream( "/queries.xml" ), file.toPath() );
		assertEquals( "SELECT name FROM car WHERE id = ?", new XmlQueryLoader( file.toURI().toURL() ).getQuery( "carName" ) );
	}

	@Test( expected = RuntimeException.class )
	public void refusesAMissingFile() throws Exception
	{
		// Building the URL does not touch the file, so only the loader's constructor can raise the
		// expected exception.
		new XmlQueryLoader( new URL( "file:/no/such/queries.xml" ) );
	}
}
