/*
 * Builds business delegate objects from an XML configuration parsed with Commons Digester. Each
 * constructor opens the configuration from a different source and hands the stream to init, which
 * registers every business-delegates element as a DelegateConfig keyed by name. createDelegate
 * then finds the Delegate for a business interface and returns either the bare implementation or a
 * dynamic proxy driven by a FilterChain. A static thread-local slot lets one thread publish and
 * fetch its current context.
 */
package com.cyvovel.common.j2ee;

import com.cyvovel.common.exceptions.ExceptionUtil;
import com.cyvovel.common.exceptions.SystemException;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.lang.reflect.Proxy;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.digester.Digester;
import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;
import org.xml.sax.SAXException;

public class BaseSessionContext  implements Serializable
{
    private static final Logger _logger             = LogManager.getLogger(BaseSessionContext.class.getName());
    private static final ThreadLocal _threadLocal   = new ThreadLocal();

    /**
     * Keyed by DelegateConfig name; addDelegateConfig also locks it explicitly, because its
     * check-then-put is two calls and the synchronized wrapper only guards each single call.
     */
    protected Map _delegateConfigs          = Collections.synchronizedMap(new HashMap());
    protected Map _cachedProxies            = new HashMap();
    protected DelegateConfig _config        = null;
    /**
     * The field initializer runs before any constructor body, so the no-argument constructor reads
     * this name, while the other two constructors overwrite it.
     */
    protected String _configFile            = "delegates.xml";

    public BaseSessionContext() throws SystemException
    {
        InputStream io = null;
        try
        {
            // Resolved through the current thread's context class loader, unlike the String
            // constructor, which uses this class's own loader.
            io = Thread.currentThread().getContextClassLoader().getResourceAsStream( _configFile );
            init( io );
        }
        catch( IOException e )
        {
            throw new SystemException( "Failed to read file '" + _configFile + "'!", e );
        }
        catch( SAXException e )
        {
            throw new SystemException( "Failed to parse file '" + _configFile + "'!", e );
        }
        finally
        {
            close( io );
        }
    }

    public BaseSessionContext( String delegateConfigFileName ) throws SystemException
    {
        ClassLoader loader    = getClass().getClassLoader();
        InputStream is        = null;
        this._configFile      = delegateConfigFileName;

        URL resURL = loader.getResource( _configFile );
        // A missing resource is rejected before any stream is opened, with the runtime exception
        // built by ExceptionUtil rather than a SystemException.
        if ( resURL == null )
        {
            String usrMsg = "Cannot find '" + _configFile + "'!";
            throw ExceptionUtil.createRuntimeException(  usrMsg );
        }

        try
        {
            is = resURL.openStream();
            init( is );
        }
        catch( FileNotFoundException e )
        {
            throw new SystemException( "Failed to open file '" + delegateConfigFileName + "'!", e );
        }
        catch( IOException e )
        {
            throw new SystemException( "Failed to read file '" + delegateConfigFileName + "'!", e );
        }
        catch( SAXException e )
        {
            throw new SystemException( "Failed to parse file '" + delegateConfigFileName + "'!", e );
        }
        finally
        {
            close( is );
        }
    }

    public BaseSessionContext( File file ) throws SystemException
    {
        InputStream is = null;
        try
        {
            is = new BufferedInputStream( new FileInputStream( file ) );
            // Only reached once the file has opened, so on FileNotFoundException the field keeps
            // the default name; the messages use file.getName() instead.
            this._configFile =  file.getPath();
            init( is );
        }
        catch( FileNotFoundException e )
        {
            throw new SystemException( "Failed to open file '" + file.getName() + "'!", e );
        }
        catch( IOException e )
        {
            throw new SystemException( "Failed to read file '" + file.getName() + "'!", e );
        }
        catch( SAXException e )
        {
            throw new SystemException( "Failed to parse file '" + file.getName() + "'!", e );
        }
        finally
        {
            close( is );
        }
    }

    /**
     * Accepts null because a constructor can fail before its stream is assigned; a failing close
     * is swallowed so it cannot replace the exception already leaving the try block.
     */
    private static void close( InputStream is )
    {
        try
        {
            if( null != is )
            {
                is.close();
            }
        }
        catch( IOException e )
        {
            // Ignored, nothing more to do when closing fails.
        }
    }

    protected void init( InputStream io ) throws IOException, SAXException
    {
        Digester         digester = new Digester();

        // Pushing this context first makes it the stack root, so the final set-next rule calls
        // addDelegateConfig on it for each parsed business-delegates element.
        digester.push( this );
        digester.addObjectCreate( "*/business-delegates", DelegateConfig.class );    // configuration stuff
        digester.addSetProperties( "*/business-delegates" );
        digester.addObjectCreate( "*/business-delegates/delegate", Delegate.class );
        digester.addSetProperties( "*/business-delegates/delegate" );//business stuff
        // No object is created for filter elements, so their attributes are set on the Delegate
        // beneath them; an attribute named filterImpl would reach setFilterImpl, which appends to
        // the chain and rejects a repeated class.
        digester.addSetProperties( "*/business-delegates/delegate/filter-chain/filter" );
        digester.addObjectCreate( "*/business-delegates/delegatepattern", DelegatePattern.class );//business stuff
        digester.addSetProperties( "*/business-delegates/delegatepattern" );
        digester.addSetProperties( "*/business-delegates/delegatepattern/filter-chain/filter" );
        // Set-next rules fire as each element closes, attaching a finished pattern or delegate to
        // its enclosing DelegateConfig before that config reaches addDelegateConfig.
        digester.addSetNext( "*/business-delegates/delegatepattern", "addDelegatePattern");
        digester.addSetNext( "*/business-delegates/delegate", "addDelegate" );
        digester.addSetNext( "*/business-delegates", "addDelegateConfig" );//add the whole pattern

        digester.parse( io );
    }

    public void addDelegateConfig( DelegateConfig delegates )
    {
       if( _logger.isDebugEnabled() )
       {
          _logger.debug( delegates );
       }
       synchronized ( _delegateConfigs )
       {
          // First registration wins: a later config with the same name is logged and dropped, not
          // merged.
          if( null != _delegateConfigs.get( delegates.getName()) )
             {
                _logger.error( "An already registered Delegate '" + delegates.getName() + "', ignored!" );
                return;
             }
          _delegateConfigs.put( delegates.getName(), delegates );
       }
    }

    public DelegateConfig getDelegateConfig( String configId )
    {
       DelegateConfig config = null;
       synchronized ( _delegateConfigs )
       {
          config = (DelegateConfig)_delegateConfigs.get( configId );
       }
       return config;
    }

    public Object createDelegate( Class businessInterface ) throws SystemException
    {
        Object implementation;

      synchronized ( _delegateConfigs )
      {
         // Needs exactly one registered config; with none, or with two differently named
         // business-delegates elements (size 2), it throws rather than choose.
         if( 1 != _delegateConfigs.size()  )
         {
            throw ExceptionUtil.createRuntimeException( "Invalid delegates configuration '" + _configFile + "'!" );
         }

         DelegateConfig  delegateConfig = (DelegateConfig)_delegateConfigs.values().iterator().next();
         Delegate        delegate       = delegateConfig.getDelegate( businessInterface );
         if( null == delegate )
         {
            throw ExceptionUtil.createRuntimeException( "No delegate found for iface '" + businessInterface.getName() + "'!" );
         }
         // Returned bare, without the filter-chain proxy that the configId overload adds.
         implementation = delegateConfig.getImplementation( businessInterface, delegate );
      }
      return implementation;
    }

    public Object createDelegate( String configId, Class businessInterface ) throws SystemException
    {
        FilterChain     chain;
        ClassLoader     loader;
        // configId must be registered, since a null from getDelegateConfig is dereferenced here.
        Delegate delegate =  getDelegateConfig( configId ).getDelegate( businessInterface );

        if( null == delegate )
        {
            throw ExceptionUtil.createRuntimeException( "No delegate found for iface '" + businessInterface.getName() + "' in: '" + configId + "'!" );
        }

        Object impl     = getDelegateConfig( configId ).getImplementation( businessInterface, delegate );
        // FilterChain becomes the proxy's invocation handler, so every call on the returned object
        // is handed to it along with impl, the delegate's filter list and this context.
        chain       = new FilterChain( impl, delegate.getFilters(), this );
        // The proxy implements only businessInterface, so the result can be cast to that interface
        // alone, and the interface must be visible from the context class loader.
        Class[] ifaces  = new Class[] { businessInterface };
        loader      = Thread.currentThread().getContextClassLoader();

        return Proxy.newProxyInstance(loader, ifaces, chain);
    }

    /**
     * The slot is static, so each thread holds one context shared across all instances;
     * getThreadLocal returns null on a thread that never set it.
     */
    public static void setThreadLocal( BaseSessionContext context )
    {
        _threadLocal.set( context );
    }

    public static BaseSessionContext getThreadLocal()
    {
        return ( BaseSessionContext )_threadLocal.get();
    }

}
