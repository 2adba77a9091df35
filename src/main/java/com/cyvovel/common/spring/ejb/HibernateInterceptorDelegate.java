package com.cyvovel.common.spring.ejb;

import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;
import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.jboss.invocation.Invocation;
import org.springframework.orm.hibernate3.SessionFactoryUtils;
import org.springframework.orm.hibernate3.SessionHolder;
import org.springframework.transaction.support.TransactionSynchronizationManager;

/**
 * Gives each EJB call a Hibernate session bound to the thread, where Spring's hibernate3 support
 * finds it, and passes the call on to the interceptor's next one. A session already bound is used
 * as it is; one opened here is flushed, unbound and closed after the call.
 */
public class HibernateInterceptorDelegate
{
	private static final Logger logger = LogManager.getLogger( HibernateInterceptorDelegate.class );
	private HibernateInterceptor interceptor;
	private SessionFactory sessionFactory;

	public HibernateInterceptorDelegate( HibernateInterceptor interceptor, SessionFactory sessionFactory )
	{
		this.interceptor = interceptor;
		this.sessionFactory = sessionFactory;
	}

	public Object invoke( Invocation invocation ) throws Exception
	{
		// A session bound by an outer call is left alone, so nested calls share it and only the
		// outermost call closes it.
		if( TransactionSynchronizationManager.hasResource( sessionFactory ) )
		{
			return interceptor.getNext().invoke( invocation );
		}

		Session session = sessionFactory.openSession();
		TransactionSynchronizationManager.bindResource( sessionFactory, new SessionHolder( session ) );
		logger.debug( "Bound a new Hibernate session to the thread" );
		try
		{
			Object result = interceptor.getNext().invoke( invocation );
			// Flushes only when the call returns normally; after an exception, pending changes are
			// closed without being written.
			session.flush();
			return result;
		}
		finally
		{
			// Runs in finally, unbinding before closing, so a failed call leaves no closed session
			// bound to the thread.
			TransactionSynchronizationManager.unbindResource( sessionFactory );
			SessionFactoryUtils.closeSession( session );
		}
	}
}
