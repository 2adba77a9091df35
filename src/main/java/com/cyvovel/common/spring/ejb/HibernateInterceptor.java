/*
 * Adapts a JBoss EJB interceptor to Hibernate: importXml reads the JNDI name of a SessionFactory
 * from the interceptor's XML configuration, start looks that factory up and builds a
 * HibernateInterceptorDelegate around it, and invoke then routes bean calls through that delegate.
 * Home calls skip the delegate and go straight to the next interceptor. importXml must run before
 * start, because start needs the stored name.
 */
package com.cyvovel.common.spring.ejb;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;

import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;
import org.hibernate.SessionFactory;
import org.jboss.deployment.DeploymentException;
import org.jboss.ejb.plugins.AbstractInterceptor;
import org.jboss.invocation.Invocation;
import org.jboss.metadata.XmlLoadable;
import org.w3c.dom.Element;

/**
 * This JBoss interceptor intercepts EJB calls and hands them to a HibernateInterceptorDelegate
 * that works with a SessionFactory received from JNDI.
 *
 */
public class HibernateInterceptor extends AbstractInterceptor implements XmlLoadable
{
	private static final Logger logger = LogManager.getLogger(HibernateInterceptor.class);
	private HibernateInterceptorDelegate delegate;
	private SessionFactory sessionFactory;
	private String jndiSessionFactoryName;

	/*
	 * (non-Javadoc)
	 *
	 * @see org.jboss.ejb.plugins.AbstractInterceptor#start()
	 */
	public void start() throws Exception
	{
		super.start();

		// Relies on importXml having already stored a non-blank name.
		sessionFactory = getFactoryFromJndi( jndiSessionFactoryName );
		delegate = new HibernateInterceptorDelegate( this, sessionFactory );
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see org.jboss.ejb.plugins.AbstractInterceptor#invokeHome(org.jboss.invocation.Invocation)
	 */
	public Object invokeHome( Invocation invocation ) throws Exception
	{
		return getNext().invokeHome( invocation );
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see org.jboss.ejb.plugins.AbstractInterceptor#invoke(org.jboss.invocation.Invocation)
	 */
	public Object invoke( Invocation invocation ) throws Exception
	{
		// delegate stays null until start has finished, so calls arriving earlier bypass the
		// Hibernate handling.
		if( delegate != null )
		{
			return delegate.invoke( invocation );
		}
		else
		{
			return getNext().invoke( invocation );
		}
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see org.jboss.metadata.XmlLoadable#importXml(org.w3c.dom.Element)
	 */
	public void importXml( Element element ) throws Exception
	{
		jndiSessionFactoryName = element.getAttribute( "jndi-session-factory" );

		// A blank or whitespace-only value fails the deployment here, before any JNDI lookup is
		// attempted.
		if( jndiSessionFactoryName == null || jndiSessionFactoryName.trim().length() == 0 )
		{
			throw new DeploymentException( "Required attribute 'jndi-session-factory' is not set." );
		}
	}

    private SessionFactory getFactoryFromJndi( String jndiName ) throws Exception
    {
        Context ctx = null;

        try
        {
            ctx = new InitialContext();
            return (SessionFactory) ctx.lookup( jndiName );
        } catch( NamingException ne )
        {
            // Turning the naming failure into a DeploymentException makes start, and so the
            // deployment, fail.
            throw new DeploymentException( "JNDI lookup failed for: " + jndiName, ne );
        }
        finally {
            // The context is closed whether or not the lookup succeeded. A failure while closing
            // is also thrown as a DeploymentException, replacing any exception already leaving the
            // try block.
            try {
                if (ctx != null) {
                    ctx.close();
                }
            }
            catch (Exception ex) {
                throw new DeploymentException( "Failed to close initial contex ", ex );
            }
        }
    }
}
