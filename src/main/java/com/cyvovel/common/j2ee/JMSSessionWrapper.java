package com.cyvovel.common.j2ee;

import javax.jms.Connection;
import javax.jms.JMSException;
import javax.jms.QueueConnection;
import javax.jms.Session;
import javax.jms.TopicConnection;
import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.transaction.RollbackException;
import javax.transaction.Status;
import javax.transaction.Synchronization;
import javax.transaction.SystemException;
import javax.transaction.Transaction;
import javax.transaction.TransactionManager;

import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;

/**
 * Handle JMS sessions and transactions.<br>
 *
 * Asserts correct transactional handling of JMS sessions and provides
 * a wrapping JMS session that takes place in the transaction.
 */
public class JMSSessionWrapper implements Synchronization {
    private static final Logger _logger = LogManager.getLogger(JMSSessionWrapper.class);
    protected javax.jms.Connection _connection = null;
    protected javax.jms.Session _session = null;
    /*
     * Transaction manager JNDI name, used to locate current transaction.
     */
    protected static final String TRANSACTIONMANAGER_JNDI = "java:/TransactionManager";

    /**
     * Fetch a session that takes part in the running transaction.<br>
     *
     * @param connection JMS connection.
     * @return A session that coordinates with the running transaction.
     * @throws JMSException In case problem enlisting session in transaction.
     */
    public static javax.jms.Session getSession(javax.jms.Connection connection)
        throws javax.jms.JMSException {
        // Each call builds a new wrapper that registers itself with the current transaction, so
        // every session is committed and closed with that transaction.
        JMSSessionWrapper sessionWrapper = new JMSSessionWrapper(connection);

        return (sessionWrapper.createSession());
    }

    /**
     * Commits the JMS session before the transaction completes and then
     * closes the session and the connection.<br>
     *
     * @see javax.transaction.Synchronization#beforeCompletion()
     */
    public void beforeCompletion() {
        // Committing before completion sends the messages before the transaction finishes. A
        // commit failure is only logged and does not stop the transaction.
        try {
            try {
                /*
                 * We commit the session; a failure here is only logged.
                 */
                _session.commit();

                if(_logger.isDebugEnabled()) {
                    _logger.debug("JMS Session commited");
                }
            } catch(Exception e) {
                _logger.error("Failed to commit JMS messages!", e);
            }
        } finally {
            // Always release the session and the connection.
            try {
                // The connection passed in by the caller is closed too, so it must not be reused
                // after the transaction.
                if(null != _session) {
                    _session.close();
                }

                if(null != _connection) {
                    _connection.close();
                }
            } catch(Exception exx) {
                // Ignored, nothing more to do when closing fails.
            }
        }
    }

    /**
     * Rollback - if the transaction has not been committed we also have to take
     * care of private session that we might have been kept hold of.<br>
     *
     * @see javax.transaction.Synchronization#afterCompletion(int)
     */
    public void afterCompletion(int status) {
        if(_logger.isDebugEnabled()) {
            _logger.debug("afterCompletion( " + status + " )");
        }

        // The rollback path closes the resources when the transaction did not commit. If
        // beforeCompletion already closed the session, the rollback fails and the failure is
        // ignored. The connection is closed even when the rollback fails.
        if(javax.transaction.Status.STATUS_COMMITTED != status) // Then we need to roll back...
        {
            try {
                if(null != _session) {
                    _session.rollback();
                    _session.close();
                }
            } catch(Exception e) {
                // Ignored, nothing more to do when rollback or closing fails.
            }

            try {
                if(null != _connection) {
                    _connection.close();
                }
            } catch(Exception e) {
                // Ignored, nothing more to do when closing fails.
            }
        }
    }

    /**
     * Creates a new JMSSessionWrapper object and registers it with the
     * current transaction.
     *
     * @param connection JMS connection.
     * @exception JMSException In case the transaction is missing or in a bad state.
     */
    protected JMSSessionWrapper(javax.jms.Connection connection)
        throws javax.jms.JMSException {
        _connection = connection;

        try {
            Transaction tr = getTransaction();

            // No session is handed out without a transaction or when the transaction is already
            // marked for rollback.
            if((null == tr) ||
               (Status.STATUS_MARKED_ROLLBACK == tr.getStatus())) {
                throw new JMSException("Bad state of the transaction!");
            }

            // Registration happens before the session exists. If createSession then throws, the
            // callbacks see a null _session, which the null checks allow for.
            tr.registerSynchronization(this);
        } catch(SystemException e) {
            throw new JMSException("Failed to fetch the transaction!\n\t" +
                                   e.getMessage());
        } catch(NamingException e) {
            throw new JMSException("Failed to locate the transaction manager!\n\t" +
                                   e.getMessage());
        } catch(IllegalStateException e) {
            throw new JMSException("Failed to register tr synch object!\n\t" +
                                   e.getMessage());
        } catch(RollbackException e) { // Marked for rollback after the status check
            throw new JMSException("Bad state of the transaction!\n\t" +
                                   e.getMessage());
        }
    }

    /**
     * Get the transaction currently in progress.<br>
     *
     * @return A transaction.
     * @throws NamingException In case problem fetching transaction service.
     * @throws SystemException In case surrounding problems.
     */
    protected Transaction getTransaction()
        throws NamingException, SystemException {
        Context localContext = new InitialContext();
        // A new InitialContext is created on every call and closed after the lookup. The lookup
        // depends on the server binding the transaction manager under this name.
        TransactionManager tm;
        try {
            tm = (TransactionManager) localContext.lookup(TRANSACTIONMANAGER_JNDI);
        } finally {
            localContext.close();
        }
        return (tm.getTransaction());
    }

    /**
     * Create a transaction enabled session.<br>
     *
     * @return A transaction enabled JMS session object.
     * @throws JMSException In case problem creating session.
     */
    protected javax.jms.Session createSession()
        throws javax.jms.JMSException {
        // Sessions are transacted, so they are committed or rolled back explicitly in the
        // callbacks above.
        if(_connection instanceof javax.jms.QueueConnection) {
            _session = ((javax.jms.QueueConnection) _connection).createQueueSession(true,
                    javax.jms.QueueSession.AUTO_ACKNOWLEDGE);
        }
        else if(_connection instanceof javax.jms.TopicConnection) {
            _session = ((javax.jms.TopicConnection) _connection).createTopicSession(true,
                    javax.jms.TopicSession.AUTO_ACKNOWLEDGE);
        }
        else {
            // Only queue and topic connections are supported.
            throw new javax.jms.JMSException("Unknown JMS connection type [" +
                                             _connection.getClass().getName() +
                                             "]!");
        }

        return _session;
    }
}
