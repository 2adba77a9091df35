/*
 * Checks that WcarDbConnection finds a DataSource by JNDI name, hands out a working connection and
 * closes it, and gives null for an unbound name.
 */
package com.cyvovel.common.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;

import org.junit.BeforeClass;
import org.junit.Test;

import com.cyvovel.common.TestServices;

public class WcarDbConnectionTest
{
	@BeforeClass
	public static void services() throws Exception
	{
		// Binds java:/TestDS, an in-memory H2 database, before any test looks it up.
		TestServices.start();
	}

	@Test
	public void queriesOnAConnectionFromTheDataSource() throws Exception
	{
		WcarDbConnection db = new WcarDbConnection( "java:/TestDS" );
		Connection connection = db.getConnection();
		Statement statement = connection.createStatement();
		ResultSet result = statement.executeQuery( "SELECT 6 * 7" );
		result.next();
		assertEquals( 42, result.getInt( 1 ) );
		// Each close helper reports success with true.
		assertTrue( db.closeResultSet( result ) );
		assertTrue( db.closeStatement( statement ) );
		assertTrue( db.closeConnection() );
		// closeConnection() closes the very connection getConnection() returned, so the object
		// keeps hold of it.
		assertTrue( connection.isClosed() );
	}

	@Test
	public void unknownNameGivesNoDataSource()
	{
		assertNull( new WcarDbConnection( "java:/NoSuchDS" ).getDataSource() );
		assertNull( new WcarDbConnection( "java:/NoSuchDS" ).getConnection() );
	}
}
