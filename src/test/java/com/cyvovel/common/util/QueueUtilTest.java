/*
 * Checks that JMS sessions from JMSSessionWrapper follow the transaction run by a shared
 * TransactionManager. A message sent in a committed transaction is delivered, and one sent in a
 * rolled-back transaction is not, as a plain consumer sees afterwards. Asking for a wrapped
 * session with no active transaction must throw JMSException, and createContext must find both
 * connection factories on the naming server.
 */
package com.cyvovel.common.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import javax.jms.JMSException;
import javax.jms.MessageConsumer;
import javax.jms.Queue;
import javax.jms.QueueConnection;
import javax.jms.Session;
import javax.jms.TextMessage;
import javax.transaction.TransactionManager;

import org.junit.BeforeClass;
import org.junit.Test;

import com.cyvovel.common.TestServices;
import com.cyvovel.common.j2ee.JMSSessionWrapper;

public class QueueUtilTest
{
	private static TransactionManager tm;

	@BeforeClass
	public static void services() throws Exception
	{
		// The manager is fetched once for the class and shared by every test, so each begin must
		// be matched by a commit or rollback.
		tm = TestServices.transactionManager();
	}

	private void send( String text ) throws Exception
	{
		Session session = JMSSessionWrapper.getSession( QueueUtil.jmsQueueConnect() );
		session.createProducer( session.createQueue( "wrapped" ) ).send( session.createTextMessage( text ) );
	}

	@Test
	public void wrappedSessionFollowsTheTransaction() throws Exception
	{
		tm.begin();
		send( "committed" );
		tm.commit();
		tm.begin();
		send( "rolled back" );
		// The rollback has to discard "rolled back", so only "committed" may reach the queue.
		tm.rollback();

		QueueConnection connection = QueueUtil.xaQueueConnect();
		try {
			connection.start();
			// The session is non-transacted with auto-acknowledge, so it reads the queue outside
			// any transaction.
			Session session = connection.createQueueSession( false, Session.AUTO_ACKNOWLEDGE );
			MessageConsumer consumer = session.createConsumer( session.createQueue( "wrapped" ) );
			assertEquals( "committed", ( (TextMessage) consumer.receive( 10000 ) ).getText() );
			// A short second wait shows that nothing else arrived, including the rolled-back
			// message.
			assertNull( consumer.receive( 500 ) );
		} finally {
			QueueUtil.queueDisconnect( connection );
		}
		// Disconnecting null must return quietly.
		QueueUtil.queueDisconnect( null );
	}

	@Test
	public void noSessionWithoutATransaction() throws Exception
	{
		QueueConnection connection = QueueUtil.jmsQueueConnect();
		try {
			// No tm.begin() comes before this call, so it must throw. Returning normally hits
			// fail().
			JMSSessionWrapper.getSession( connection );
			fail();
		} catch( JMSException expected ) {
		} finally {
			QueueUtil.queueDisconnect( connection );
		}
	}

	@Test
	public void contextReachesTheNamingServer() throws Exception
	{
		// The property stays set for the rest of the JVM, and it is set before createContext reads
		// it.
		System.setProperty( "com.cyvovel.common.util.queueUtil.jndiHost", "127.0.0.1:1100" );
		assertTrue( QueueUtil.createContext().lookup( "XAConnectionFactory" ) instanceof javax.jms.QueueConnectionFactory );
		assertTrue( QueueUtil.createContext().lookup( "java:/JmsXA" ) instanceof javax.jms.QueueConnectionFactory );
	}
}
