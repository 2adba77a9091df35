package com.cyvovel.common.j2ee;

import com.cyvovel.common.exceptions.ExceptionUtil;
import com.cyvovel.common.exceptions.SystemException;

import java.io.Serializable;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;

/**
 * This one defines a business delegate, and for it, all the filter chain
 * associated plus it's entry point - business interface and implementation class.
 */
public class Delegate implements Serializable
{
    private static final Logger _logger     = LogManager.getLogger( Delegate.class.getName() );

    protected Class _businessInterface      = null;
    protected Class _businessImpl           = null;
    /**
     * Filter classes are kept in the order they were added, which is the order of the filter
     * elements in the configuration.
     */
    protected List  _filterChain            = Collections.synchronizedList(new LinkedList());

    public Delegate()
    {
    }

    /**
     * Returns the businessInterface.
     * @return Class
     */
    public Class getBusinessInterface()
    {
        return _businessInterface;
    }

    /**
     * Sets the businessInterface.
     * @param clazz The businessInterface to set
     */
    public void setBusinessInterface( Class clazz )
    {
        _businessInterface = clazz;
    }

    /**
     * Returns the businessImpl.
     * @return Class
     */
    public Class getBusinessImpl()
    {
        return _businessImpl;
    }

    /**
     * Sets the businessImpl.
     * @param clazz The businessImpl to set
     */
    public void setBusinessImpl( Class clazz )
    {
        _businessImpl = clazz;
    }

    /**
     * Appends one filter class. Adding the same class twice to a delegate throws a runtime
     * exception, so a class appears at most once in a chain.
     */
    public void setFilterImpl( Class filterImpl ) throws SystemException
    {
        synchronized ( _filterChain )
        {
           if( _filterChain.contains( filterImpl ) )
              throw ExceptionUtil.createRuntimeException( "The filter is already present, check the delegate factory conf!!" );
           else
              _filterChain.add( filterImpl );
        }
        
        if( _logger.isDebugEnabled() )
        {
           _logger.debug( "Filter '" + filterImpl + "' added!"  );
        }
    }

    /**
     * Returns the live synchronized list, not a copy. Callers that iterate over it must hold its
     * lock, because the lock here covers only the return.
     */
    public List getFilters()
    {
       synchronized ( _filterChain ) 
       {
          return _filterChain;  
       }        
    }
}
