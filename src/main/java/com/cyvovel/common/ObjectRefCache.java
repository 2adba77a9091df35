package com.cyvovel.common;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.rmi.RemoteException;
import java.util.HashMap;
import java.util.Properties;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;

import org.apache.log4j.Level;
import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;
import org.springframework.util.ClassUtils;

public class ObjectRefCache
{
	private Logger _logger = LogManager.getLogger( ObjectRefCache.class.getName() );
	
	protected HashMap _cachedRefs = new HashMap();
	protected Properties _namingProps = null;
	
	class ObjectRef
	{
		private Object _objectRef = null;
		private Class _objectRefType = null;
		public ObjectRef( Object objectRef, Class objectRefType )
		{
			_objectRef = objectRef;
			_objectRefType = objectRefType;
		}
		public Object getRef()
		{
			return _objectRef;
		}
		public Class getRefType()
		{
			return _objectRefType;
		}
	}
	
	public ObjectRefCache()
	{		
	}
	
	public ObjectRefCache( Properties namingProps )
	{
		_namingProps = namingProps;
	}
	
	public Object getHomeRef( String homeName, Class homeClassType )
	{
		ObjectRef res = null;

		synchronized( _cachedRefs )
		{
			// Home references are cached under the name plus "Home", so they cannot collide with
			// an EJB reference cached under the bare name.
			if ( null == ( res = (ObjectRef)_cachedRefs.get( homeName + "Home" ) ) )
			{
				Context namingctx = null;
				try
				{
					_logger.debug( "A home reference for \"" + homeName + "Home" + "\" was not found in cache, creating a new one!" );
					// With no properties given, the default initial context settings of the
					// environment are used.
					if ( null == _namingProps )
						namingctx = new InitialContext();
					else
						namingctx = new InitialContext( _namingProps );
					Object home = namingctx.lookup( homeName );
					_logger.debug( "Resolved home interface \"" + homeName + "\"!" );
					res = new ObjectRef( home, homeClassType );
					_cachedRefs.put( homeName + "Home", res );
					_logger.debug( "Home ref for \"" + homeName + "\" successfully stored!" );
				}
				catch( NamingException e )
				{
					// A lookup failure is only logged; nothing is cached and callers get null, so
					// the next call tries the lookup again.
					_logger.error( "Naming context failure in getHomeRef()!", e );
				}
				finally
				{
					try
					{
						if ( null != namingctx )
							namingctx.close();
					}
					catch( NamingException e )
					{
						// Ignored, nothing more to do when closing fails.
					}
				}
			}
		}
		if ( res == null )
			return null;
		else
			return res.getRef();
	}

	public Object getEjbRef( String ejbName, Class ejbClassType )
	{
		ObjectRef res = null;
		
		synchronized( _cachedRefs )
		{
			// EJB references use the bare name as key, unlike the suffixed home key.
			if ( null == ( res = (ObjectRef)_cachedRefs.get( ejbName ) ) )
			{
				try
				{
					_logger.debug( "An object reference for \"" + ejbName + "\" was not found in cache, creating a new one!" );
					// The home interface class is derived by naming convention, e.g. ejbClassType
					// "a.b.Foo" gives "a.b.FooHome".
					String homeIfClassName = ejbClassType.getName() + "Home";
					Class homeType = Class.forName( homeIfClassName );
					// Called while holding _cachedRefs; this works because Java monitors are
					// reentrant.
					Object home = getHomeRef( ejbName, homeType );
					// A failed lookup is logged by getHomeRef, and the caller gets null.
					if ( null == home )
						return null;
					Method createRemote = homeType.getMethod( "create", null );
					res = new ObjectRef( createRemote.invoke( home, null ), ejbClassType );
					_cachedRefs.put( ejbName, res );
					_logger.debug( "Object ref for \"" + ejbName + "\" successfully stored!" );
				}
				catch( ClassNotFoundException e )
				{
					_logger.error( "Class not found in getEjbRef()!", e );
				}
				catch( NoSuchMethodException e )
				{
					_logger.error( "No such method in getEjbRef()!", e );
				}
				catch( InvocationTargetException e )
				{
					_logger.error( "Invocation target error in getEjbRef()!", e );
				}
				catch( IllegalAccessException e )
				{
					_logger.error( "Illegal access in getEjbRef()!", e );
				}
			}
		}
		if ( res == null )
			return null;
		else
			return res.getRef();
	}

	public Object refreshHomeRef( String homeName )
	{
		ObjectRef res = null;
		Class type = null;

		synchronized( _cachedRefs )
		{
			// Only a name already cached can be refreshed; the stored type is reused for the new
			// lookup.
			if ( null == ( res = (ObjectRef)_cachedRefs.get( homeName + "Home" ) ) )
			{
				return null;
			}
			else
			{
				type = res.getRefType();
				// The entry is removed under the lock but looked up again outside it, so another
				// thread may repopulate it in between.
				_cachedRefs.remove( homeName + "Home" );
			}
		}
		_logger.debug( "Refreshed home interface!" );
		return getHomeRef( homeName, type );
	}
	
	public Object refreshEjbRef( String ejbName )
	{
		ObjectRef res = null;
		Class type = null;

		synchronized( _cachedRefs )
		{
			if ( null == ( res = (ObjectRef)_cachedRefs.get( ejbName ) ) )
			{
				return null;
			}
			else
			{
				type = res.getRefType();
				_cachedRefs.remove( ejbName );
			}
		}
		_logger.debug( "Refreshed EJB object reference!" );
		return getEjbRef( ejbName, type );
	}
	
	/** Finds the public method that takes the given arguments. One declared with their exact
	 * runtime classes comes first; otherwise a primitive parameter takes its wrapper, and any other
	 * parameter a value of its type or null.
	 */
	private static Method findMethod( Class type, String method, Object[] args ) throws NoSuchMethodException
	{
		Class[] argTypes = null;
		if ( null != args )
		{
			argTypes = new Class[ args.length ];
			for (int i = 0; i < args.length; i++)
			{
				// A null argument has no runtime class; it is then matched by value below.
				argTypes[ i ] = ( null == args[ i ] ) ? null : args[ i ].getClass();
			}
		}
		try
		{
			return type.getMethod( method, argTypes );
		}
		catch( NoSuchMethodException e )
		{
			Method[] methods = type.getMethods();
			for ( int i = 0; i < methods.length; i++ )
			{
				Class[] params = methods[ i ].getParameterTypes();
				boolean match = methods[ i ].getName().equals( method ) && params.length == ( null == args ? 0 : args.length );
				for ( int j = 0; match && j < params.length; j++ )
				{
					match = ClassUtils.isAssignableValue( params[ j ], args[ j ] );
				}
				if ( match )
					return methods[ i ];
			}
			throw e;
		}
	}

	/** Invokes a method on the home interface.
	 * <br>This method uses the reflection API to call the specified home method.
	 * The <code>homeName</code> param is used to get the cached object reference to the
	 * home interface of the EJB.
	 * <br>In case of a remote exception, the call will be retried one time!
	 *
	 * @param     homeName          the name used to get the EJB from the naming context
	 * @param     homeClassType     the class type of the home interface
	 * @param     method            the method to invoke
	 * @param     args              the parameters to send to the method
	 * @return    The object returned from the called method
	 * @throws    Throwable if an exception occurred in the called method
	 */
	public Object invokeHomeMethod( String homeName, Class homeClassType, String method, Object[] args ) throws Throwable
	{
		// With 2, the first call plus one retry on RemoteException; the second failure is thrown.
		int retryCount = 2;
		Object objRef = null;

		if ( null == ( objRef = getHomeRef( homeName, homeClassType ) ) )
		{
			_logger.warn( "null pointer as object ref!!!" );
			return null;
		}
		Method homeMethod = null;
		try
		{
			homeMethod = findMethod( homeClassType, method, args );
		}
		catch( NoSuchMethodException e )
		{
			_logger.error( "No such method in invokeHomeMethod()!", e );
			return null;
		}

		// Compares only the level set on this logger itself; an inherited DEBUG level leaves
		// getLevel null and skips the trace.
		if ( Level.DEBUG == _logger.getLevel() )
		{
			String funcCall = homeMethod.getReturnType().getName() + " " + method + "( ";
			if ( null != args )
			{
				for ( int i = 0; null != args && i < args.length; i++ )
				{
					funcCall += homeMethod.getParameterTypes()[ i ].getName();
					if ( i < ( args.length - 1 ) )
						funcCall += ", ";
				}
			}
			funcCall += " )";
			_logger.debug( "Invoking method: " + funcCall );
		}
		for (;;)
		{
			try
			{
				_logger.debug( "Retries left: " + ( retryCount - 1 ) );
				return homeMethod.invoke( objRef, args );
			}
			catch( InvocationTargetException e )
			{
				// RemoteException and its subclasses, such as a connection failure, are retried.
				if ( 0 == retryCount ||
					 !( e.getTargetException() instanceof RemoteException ) )
				{
					// The cause from the bean is rethrown unwrapped so callers see the original
					// exception.
					throw e.getTargetException();
				}
				objRef = refreshHomeRef( homeName );
				_logger.debug( "Refreshed objref for invoke home method: " + method );
				// Worked run: failure one makes retryCount 1 and loops; failure two makes it 0 and
				// throws the RemoteException, so the "0 == retryCount" test above is never reached true.
				if ( 0 ==
					( --retryCount ) )
				{
					throw e.getTargetException();
				}
			}
			catch( IllegalAccessException e )
			{
				_logger.error( "Illegal access in invokeHomeMethod()!", e );
				return null;
			}
		}
	}

	/** Invokes a method on an EJB interface.
	 * <br>This method uses the reflection API to call the specified EJB method.
	 * The <code>ejbName</code> param is used to get the cached object reference to the
	 * home interface of the EJB.
	 * <br>In case of a remote exception, the call will be retried one time!
	 *
	 * @param     ejbName           the name used to get the EJB from the naming context
	 * @param     ejbClassType      the class type of the EJB
	 * @param     method            the method to invoke
	 * @param     args              the parameters to send to the method
	 * @return    The object returned from the called method
	 * @throws    Throwable if an exception occurred in the called method
	 */
	public Object invokeEjbMethod( String ejbName, Class ejbClassType, String method, Object[] args ) throws Throwable
	{
		int retryCount = 2;
		Object objRef = null;

		if ( null == ( objRef = getEjbRef( ejbName, ejbClassType ) ) )
		{
			_logger.warn( "null pointer as object ref!!!" );
			return null;
		}
		Method ejbMethod = null;
		try
		{
			ejbMethod = findMethod( ejbClassType, method, args );
		}
		catch( NoSuchMethodException e )
		{
			_logger.error( "No such method in invokeEjbMethod()!", e );
			return null;
		}

		if ( Level.DEBUG == _logger.getLevel() )
		{
			String funcCall = ejbMethod.getReturnType().getName() + " " + method + "( ";
			if ( null != args )
			{
				for ( int i = 0; null != args && i < args.length; i++ )
				{
					funcCall += ejbMethod.getParameterTypes()[ i ].getName();
					if ( i < ( args.length - 1 ) )
						funcCall += ", ";
				}
			}
			funcCall += " )";
			_logger.debug( "Invoking method: " + funcCall );
		}
		for (;;)
		{
			try
			{
				_logger.debug( "Retries left: " + ( retryCount - 1 ) );
				return ejbMethod.invoke( objRef, args );
			}
			catch( InvocationTargetException e )
			{
				if ( 0 == retryCount ||
					 !( e.getTargetException() instanceof RemoteException ) )
				{
					throw e.getTargetException();
				}
				// The home is refreshed first so that the new EJB reference is created from a
				// fresh home rather than the cached one.
				refreshHomeRef( ejbName );
				// refreshEjbRef returns null if the entry was not cached, and invoke on null then
				// throws.
				objRef = refreshEjbRef( ejbName );
				_logger.debug( "Refreshed objref for invoke EJB method: " + method );
				if ( 0 ==
					( --retryCount ) )
				{
					throw e.getTargetException();
				}
			}
			catch( IllegalAccessException e )
			{
				_logger.error( "Illegal access in invokeEjbMethod()!", e );
				return null;
			}
		}
	}	
}
