package com.cyvovel.common;

import javax.jms.Connection;
import javax.jms.Session;
import javax.naming.Context;
import javax.naming.InitialContext;
import javax.transaction.TransactionManager;

import org.apache.activemq.ActiveMQConnectionFactory;
import org.apache.activemq.ActiveMQXAConnectionFactory;
import org.apache.geronimo.transaction.manager.TransactionManagerImpl;
import org.h2.jdbcx.JdbcDataSource;
import org.hibernate.SessionFactory;
import org.hibernate.cfg.Configuration;
import org.jboss.util.naming.NonSerializableFactory;
import org.jnp.server.Main;
import org.jnp.server.NamingBeanImpl;

/**
 * Starts, once for the whole test run, the served packages that stand in for the application
 * server's services: the JNP naming server on 127.0.0.1:1100, an embedded ActiveMQ broker bound at
 * java:/JmsXA and XAConnectionFactory, Geronimo's transaction manager at java:/TransactionManager
 * and an H2 DataSource at java:/TestDS; and a Hibernate SessionFactory on H2.
 */
public class TestServices
{
	/**
	 * The vm transport runs the broker inside this JVM, and persistence is off, so messages are
	 * lost when it stops.
	 */
	public static final String BROKER = "vm://localhost?broker.persistent=false";
	private static TransactionManager transactionManager;
	/**
	 * An embedded vm broker stops when its last connection closes, so this open connection keeps
	 * it up between tests.
	 */
	private static Connection keepBrokerUp;
	private static SessionFactory sessionFactory;

	public static synchronized Context start() throws Exception
	{
		if( null == transactionManager )
		{
			// RMI stubs handed out by the naming server carry this host, so clients call back on
			// loopback.
			System.setProperty( "java.rmi.server.hostname", "127.0.0.1" );
			System.setProperty( Context.INITIAL_CONTEXT_FACTORY, "org.jnp.interfaces.NamingContextFactory" );
			System.setProperty( Context.URL_PKG_PREFIXES, "org.jboss.naming:org.jnp.interfaces" );
			System.setProperty( Context.PROVIDER_URL, "127.0.0.1:1100" );
			NamingBeanImpl naming = new NamingBeanImpl();
			naming.start();
			Main server = new Main();
			server.setNamingInfo( naming );
			server.setPort( 1100 );
			server.setBindAddress( "127.0.0.1" );
			server.setRmiBindAddress( "127.0.0.1" );
			// Port 0 lets RMI pick any free port; only the naming port is fixed.
			server.setRmiPort( 0 );
			server.start();

			Context ctx = new InitialContext();
			keepBrokerUp = new ActiveMQConnectionFactory( BROKER ).createConnection();
			NonSerializableFactory.rebind( ctx, "java:/JmsXA", new ActiveMQConnectionFactory( BROKER ) );
			ActiveMQXAConnectionFactory xa = new ActiveMQXAConnectionFactory( BROKER );
			// The XA factory is set to acknowledge received messages automatically.
			xa.setXaAckMode( Session.AUTO_ACKNOWLEDGE );
			NonSerializableFactory.rebind( ctx, "XAConnectionFactory", xa );
			JdbcDataSource dataSource = new JdbcDataSource();
			// DB_CLOSE_DELAY=-1 keeps the in-memory database for as long as the VM runs. Without
			// it, the data would go when the last connection closed.
			dataSource.setURL( "jdbc:h2:mem:test;DB_CLOSE_DELAY=-1" );
			NonSerializableFactory.rebind( ctx, "java:/TestDS", dataSource );
			transactionManager = new TransactionManagerImpl();
			NonSerializableFactory.rebind( ctx, "java:/TransactionManager", transactionManager );
		}
		return new InitialContext();
	}

	/** A Hibernate SessionFactory on H2 in memory, from a plain Configuration */
	public static synchronized SessionFactory sessionFactory()
	{
		if( null == sessionFactory )
		{
			// No mapped classes are added. The database name differs from the DataSource's, so the
			// two never share tables.
			sessionFactory = new Configuration()
				.setProperty( "hibernate.dialect", "org.hibernate.dialect.H2Dialect" )
				.setProperty( "hibernate.connection.driver_class", "org.h2.Driver" )
				.setProperty( "hibernate.connection.url", "jdbc:h2:mem:hibernate;DB_CLOSE_DELAY=-1" )
				.buildSessionFactory();
		}
		return sessionFactory;
	}

	public static TransactionManager transactionManager() throws Exception
	{
		start();
		return transactionManager;
	}
}
