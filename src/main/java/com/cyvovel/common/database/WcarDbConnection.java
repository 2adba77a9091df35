package com.cyvovel.common.database;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.sql.DataSource;

import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;

/**
 * Provides database connections from a DataSource looked up by its JNDI name.
 *
 */
public class WcarDbConnection
{
	private Logger m_Logger = LogManager.getLogger(WcarDbConnection.class.getName());
	/**
	 * Holds the last connection handed out; getConnection overwrites it on each call.
	 */
    private Connection m_dbConnection  = null;
	private DataSource m_datasource = null;
	protected String m_sDataSourceName = null;

    /**
    * Constructor
    *
    * @param sDataSourceName - The JNDI name of the datasource
    */
    public WcarDbConnection(String sDataSourceName)
    {
    	m_sDataSourceName = sDataSourceName;
    }

    /**
    * Returns the connection to the data.
	* The method will retrieve a dataSource object of type <code>javax.sql.DataSource</code>
	* from the JNDI object.
	* If no DataSource exists, a NULL object will be returned. 
	*
	* @return <code>javax.sql.DataSource</code> the datasource object,
	* otherwise null.
	*/
    public DataSource getDataSource()
    {
		m_Logger.debug("> getDataSource");
		try {
		    // The DataSource is looked up once and cached; after a failed lookup the next call
		    // tries again.
		    if ( m_datasource == null ) 
		    {
				//Create a JNDI API InitialContext object
				InitialContext ic = new InitialContext();
				
				//get a reference to the Datasource, using the JNDI name
				m_datasource = (DataSource)ic.lookup(m_sDataSourceName);

				m_Logger.debug("datasource created Ok :-)");
	    	}
		}
		catch (NamingException ne) 
		{
	    	m_Logger.error("NamingException while looking up DataSource Connection: "
					+ m_sDataSourceName
					+ ", Exception: " + ne.getMessage());
		    // A null return here makes getConnection return null as well.
		    return null;
		}

		return m_datasource;

    }

	/**
	 * This method will return the DB connection.
	 * The method depends on the <code>getDataSource()</code> method,
	 * which returns a <code>javax.sql.DataSource</code> object.
	 * The method will return the connection associated to the datasource,
	 * of the type <code>java.sql.Connection</code>.
	 * 
	 * @return <code>java.sql.Connection</code> the DB connection associated
	 * to the DataSource, otherwise Null
	 */
    public Connection getConnection()
    {
		try {
		   DataSource dataSource = getDataSource();
		   if (dataSource == null) {
		       return null;
		   }
		   // Each call replaces m_dbConnection, so closeConnection only closes the most recent
		   // connection.
		   m_dbConnection = dataSource.getConnection();
		}
		catch (SQLException se) {
	    	m_Logger.error("SQLException while getting DB Connection, Exception: " + se);
		    return null;
		}
		return m_dbConnection; 
    }

    /** 
	 * Close the Result Set.
	 * This method can be called when you want to close the Result Set.
	 * 
	 * @param result - ResultSet to close
	 */
    public boolean closeResultSet( ResultSet result )
    {
	    try {
			if( result != null ) {
				result.close();
				// Setting the parameter to null only affects the local copy, not the caller's
				// reference.
				result = null;
		    }
			// A null result counts as success.
			return true;
	    }
	    catch (SQLException se) {
			m_Logger.warn("SQL Exception while closing Result Set : " + se);
			return false;
	    }
    }

    /** 
	 * Close the Statement.
	 * This method can be called when you want to close the Statement.
	 * 
	 * @param stmt - Statement to close
	 */
    public boolean closeStatement( Statement stmt )
    {
	    try {
			if( stmt != null ) {
				stmt.close();
				// Assigning null here does not clear the caller's variable.
				stmt = null;
			}
			return true;
	    }
	    catch (SQLException se) {
			m_Logger.warn("SQL Exception while closing Statement : " + se);
			return false;
	    }
    }

    /** 
	 * Close the Connection.
	 * This method can be called when you want to close the connection.
	 */
    public boolean closeConnection()
    {
	    try {
			// A connection that is already closed or was never opened returns true without any
			// action.
			if ( (m_dbConnection != null) && (! m_dbConnection.isClosed()) ){
				m_dbConnection.close();
				// Cleared so that a second call is a no-op.
				m_dbConnection = null;
			}
			return true;
	    }
	    catch (SQLException se) {
			m_Logger.warn("SQLException while closing DB Connection : " + se);
			return false;
	    }
    }
}
