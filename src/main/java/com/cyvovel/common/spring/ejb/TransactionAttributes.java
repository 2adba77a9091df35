package com.cyvovel.common.spring.ejb;

import java.lang.reflect.Method;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.springframework.transaction.TransactionDefinition;
import org.springframework.transaction.interceptor.DefaultTransactionAttribute;
import org.springframework.transaction.interceptor.MethodMapTransactionAttributeSource;
import org.springframework.transaction.interceptor.TransactionAttribute;
import org.springframework.transaction.interceptor.TransactionAttributeSource;

/**
 * Class for holding method transaction attributes of a bean.
 * Encapsulates spring TransactionAttributeSource, but uses the
 * ejb standard transaction attribute (eg. Required).
 *
 */
public class TransactionAttributes {
	/**
	 * Maps the EJB attribute names, which are case-sensitive, to Spring propagation constants; it
	 * is read-only after class load.
	 */
	private static Map map;

	static
	{
		Map m = new HashMap();
		m.put( "NotSupported", new Integer( TransactionDefinition.PROPAGATION_NOT_SUPPORTED ) );
		m.put( "Supports", new Integer( TransactionDefinition.PROPAGATION_SUPPORTS ) );
		m.put( "Required", new Integer( TransactionDefinition.PROPAGATION_REQUIRED ) );
		m.put( "RequiresNew", new Integer( TransactionDefinition.PROPAGATION_REQUIRES_NEW ) );
		m.put( "Mandatory", new Integer( TransactionDefinition.PROPAGATION_MANDATORY ) );
		m.put( "Never", new Integer( TransactionDefinition.PROPAGATION_NEVER ) );
		map = Collections.unmodifiableMap( m );
	}

	private MethodMapTransactionAttributeSource tas = new MethodMapTransactionAttributeSource();

	private Class localInterfaceClass = null;

	/**
	 * Creates transaction attributes for the given local interface.
	 *
	 * @param localInterfaceClass
	 */
	public TransactionAttributes( Class localInterfaceClass )
	{
		this.localInterfaceClass = localInterfaceClass;
	}

	/**
	 * Adds a new transaction attribute to the MethodMapTransactionAttributeSource.
	 *
	 * @param methodName  the name of the method to add a transaction attribute for
	 * @param parameters  the parameter types of the method
	 * @param ejbPropagation the ejb transaction attribute, e.g. "Required"
	 */
	public void add( String methodName, Class[] parameters, String ejbPropagation )
	{
		// The method is resolved against the local interface, so the bean proxy created in
		// HomeDelegator must use that same interface for these attributes to match.
		tas.addTransactionalMethod( getMethod( methodName, parameters ), getPropagation( ejbPropagation ) );
	}

	/**
	 * Returns a TransactionAttributeSource.
	 *
	 * @return a TransactionAttributeSource
	 */
	TransactionAttributeSource getSource()
	{
		return tas;
	}

	/**
	 * Get the method of the local interface to which the transaction attribute is attached.
	 *
	 * @param methodName  The name of the method
	 * @param parameters  the parameters of the method
	 * @return the method
	 */
	private Method getMethod( String methodName, Class[] parameters )
	{
		try
		{
			return localInterfaceClass.getMethod( methodName, parameters );
		}
		catch( SecurityException e )
		{
			// Arrays print as a type and hash code, so this message does not list the parameter
			// types.
			throw new RuntimeException( "Failed to get method from local interface " + methodName + ":" + parameters + ":  due to security", e );
		}
		catch( NoSuchMethodException e )
		{
			throw new RuntimeException( "Method " + methodName + ":" + parameters + ", was not found in " + localInterfaceClass.toString(), e );
		}
	}

	/**
	 * Translate ejb transaction attributes to spring transaction attributes.
	 *
	 * @param ejbPropagation  The ejb transaction attribute
	 * @return  a TransactionAttribute
	 */
	private TransactionAttribute getPropagation( String ejbPropagation )
	{
		// A null or unrecognized name, such as "required" in lower case, gives no entry and leads
		// to the exception below.
		Integer attr = (Integer) map.get( ejbPropagation );
		if( attr != null )
		{
			// Every other setting, such as isolation, timeout and rollback rules, keeps Spring's
			// default.
			return new DefaultTransactionAttribute( attr.intValue() );
		}
		throw new RuntimeException( "Unknown transction attribute: " + ejbPropagation );
	}
}
