package com.cyvovel.common.util;

import java.lang.reflect.InvocationTargetException;
import java.util.Properties;

import javax.jms.Connection;
import javax.jms.JMSException;
import javax.jms.QueueConnection;
import javax.jms.QueueConnectionFactory;
import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class QueueUtil
{
  static Log logger = LogFactory.getLog(QueueUtil.class);
  private static final String XA_CONNECTIONFACTORY  = "XAConnectionFactory";
  private static final String		  JMS_CONNECTIONFACTORY   = "java:/JmsXA";
  private static final String	  JNDI_HOST   = "localhost:1100";    

  /**
   * Create JNDI context
   * 
   * @return the JNDI context
   * @throws NamingException if the context can not be created
   */
  public static Context createContext() throws NamingException
  {
    // Setup JNDI context
    Properties props = new Properties();
    // JNP naming factory settings for a JBoss-style JNDI server.
    props.put("java.naming.factory.initial", "org.jnp.interfaces.NamingContextFactory");
    props.put("java.naming.factory.url.pkgs", "org.jboss.naming:org.jnp.interfaces");
    // The system property com.cyvovel.common.util.queueUtil.jndiHost overrides the default
    // host and port "localhost:1100".
    props.put("java.naming.provider.url", System.getProperty("com.cyvovel.common.util.queueUtil.jndiHost",JNDI_HOST));
    
    return new InitialContext(props);
  }

  public static QueueConnection jmsQueueConnect() throws NamingException, SecurityException, NoSuchMethodException,
      IllegalArgumentException, IllegalAccessException, InvocationTargetException, JMSException 
  {
    logger.info("JMS Connecting to "+ JMS_CONNECTIONFACTORY);

    // Uses a plain InitialContext built from the environment, not createContext(), so the provider
    // URL above does not apply here. The context is closed after the lookup.
    QueueConnectionFactory qcf = lookupFactory(JMS_CONNECTIONFACTORY);
    QueueConnection qc = qcf.createQueueConnection();
    
    logger.info("JMS Connected with id =[" + qc.getClientID() + "]");

    return qc;
  }
  
  public static QueueConnection xaQueueConnect() throws NamingException, SecurityException, NoSuchMethodException,
      IllegalArgumentException, IllegalAccessException, InvocationTargetException, JMSException
  {
    logger.info("XA Connecting to "+ XA_CONNECTIONFACTORY);

    // The lookup name has no "java:" prefix, so it is resolved in the global JNDI namespace of the
    // default context. The context is closed after the lookup.
    QueueConnectionFactory qcf = lookupFactory(XA_CONNECTIONFACTORY);
    QueueConnection qc = qcf.createQueueConnection();

    logger.info("XA Connected with id =[" + qc.getClientID() + "]");

    return qc;
  }

  /**
   * Looks up a queue connection factory in a plain InitialContext, which is closed afterwards.
   */
  private static QueueConnectionFactory lookupFactory(String name) throws NamingException
  {
    Context ctx = new InitialContext();
    try
    {
      return (QueueConnectionFactory) ctx.lookup(name);
    }
    finally
    {
      ctx.close();
    }
  }

  /**
   * Disconnect queue connection
   * 
   * @param aConn the connection to close
   * @throws JMSException if closing fails
   */
  public static void queueDisconnect(Connection aConn) throws JMSException
  {
    // A null connection is ignored, so callers can pass a connection that was never opened.
    if (null != aConn){
      // The client ID is read before close(), because a closed connection may refuse
      // getClientID().
      String clientId = aConn.getClientID();
      logger.info("Disconnecting [" + clientId + "]");
      aConn.close();
      logger.info("Disconnected [" + clientId + "]");
    }
  }
}
