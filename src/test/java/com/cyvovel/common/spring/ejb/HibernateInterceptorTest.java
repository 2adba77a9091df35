/*
 * Checks that HibernateInterceptor reads its factory's JNDI name from the XML element, binds an
 * open Hibernate session for the length of a call, and leaves nothing bound afterwards. The next
 * interceptor stands in for the bean and looks at what is bound while it runs.
 */
package com.cyvovel.common.spring.ejb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.xml.parsers.DocumentBuilderFactory;

import org.hibernate.SessionFactory;
import org.jboss.deployment.DeploymentException;
import org.jboss.ejb.plugins.AbstractInterceptor;
import org.jboss.invocation.Invocation;
import org.jboss.util.naming.NonSerializableFactory;
import org.junit.Test;
import org.springframework.orm.hibernate3.SessionHolder;
import org.springframework.transaction.support.TransactionSynchronizationManager;
import org.w3c.dom.Element;

import com.cyvovel.common.TestServices;

public class HibernateInterceptorTest
{
	private static Element element() throws Exception
	{
		// A bare, detached <interceptor> element is enough, since the test reads only attributes
		// from it.
		return DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument().createElement( "interceptor" );
	}

	@Test
	public void eachCallGetsABoundSession() throws Exception
	{
		final SessionFactory factory = TestServices.sessionFactory();
		// The TestServices factory is bound under the name the interceptor is told to look up.
		NonSerializableFactory.rebind( TestServices.start(), "java:/HibernateFactory", factory );
		final boolean[] seen = new boolean[1];

		HibernateInterceptor interceptor = new HibernateInterceptor();
		Element element = element();
		element.setAttribute( "jndi-session-factory", "java:/HibernateFactory" );
		interceptor.importXml( element );
		interceptor.setNext( new AbstractInterceptor() {
			public Object invoke( Invocation invocation )
			{
				SessionHolder holder = (SessionHolder) TransactionSynchronizationManager.getResource( factory );
				seen[0] = holder.getSession().isOpen();
				return "done";
			}
		} );
		// start() comes after importXml and setNext, so the name and the next interceptor are both
		// in place.
		interceptor.start();

		// No session is bound before the call, so the delegate opens one, binds it, flushes after
		// the call and unbinds it in its finally block. The last assertion checks that unbinding.
		assertEquals( "done", interceptor.invoke( new Invocation() ) );
		assertTrue( seen[0] );
		assertFalse( TransactionSynchronizationManager.hasResource( factory ) );
	}

	@Test( expected = DeploymentException.class )
	public void refusesAnElementWithoutTheFactoryName() throws Exception
	{
		// An element with no jndi-session-factory attribute is refused while the XML is imported.
		new HibernateInterceptor().importXml( element() );
	}
}
