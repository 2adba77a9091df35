package com.cyvovel.common.j2ee;

import com.cyvovel.common.exceptions.ExceptionUtil;
import com.cyvovel.common.exceptions.SystemException;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;

/**
 * Invocation handler that passes method calls through a chain of filters
 * before invoking the target object.
 */
public class FilterChain implements InvocationHandler {
    private static final Logger _logger = LogManager.getLogger(FilterChain.class.getName());
    protected List _filters = null;
    protected Object _target = null;
    protected BaseSessionContext _context = null;

    public FilterChain(Object target, List filters, BaseSessionContext context)
        throws SystemException {
        _context = context;
        _target = target;
        // Filters are instantiated once per chain, and each class needs a no-arg constructor. Any
        // failure aborts building the whole chain.
        _filters = new LinkedList();

        Iterator iter = filters.iterator();

        while(iter.hasNext()) {
            Class filterClass = (Class) iter.next();
            Filter filter = null;

            try {
                filter = (Filter) filterClass.newInstance();
            } catch(Exception e) {
                throw ExceptionUtil.createRuntimeException("Failed to instanciate filter '" +
                        filterClass + "'!", e);
            }

            if(_logger.isDebugEnabled()) {
                _logger.debug("Added filter '" + filter +
                        "' to filter-invokation-chain!");
            }

            _filters.add(filter);
        }

        // The filter list cannot change after construction.
        _filters = Collections.unmodifiableList(_filters);
    }

    /**
     * Get the BaseSessionContext assigned to this filterer.<br>
     *
     * @return The context for this filterer.
     */
    public BaseSessionContext getBaseSessionContext() {
        return (_context);
    }

    /**
     * Handles the method callbacks.
     *
     * @see java.lang.reflect.InvocationHandler#invoke(java.lang.Object, java.lang.reflect.Method, java.lang.Object[])
     */
    public Object invoke(Object proxy, Method method, Object[] args)
        throws Throwable {
        // Each call gets a fresh iterator, so concurrent or nested calls do not share position in
        // the chain.
        Iterator iter = _filters.iterator();
        return filter(method, args, iter);
    }

    /**
     * Pass the method call on down the proxy chain.<br>
     *
     * @param method Target method.
     * @param args Target arguments.
     * @param iter Iterator indicating next filter in chain.
     * @return Return value, if any is returned by filter/method call.
     * @throws Exception If any occurs, naturally.
     */
    public Object filter(Method method, Object[] args, Iterator iter)
        throws Exception {
        // A filter must call chain.filter with the same iterator to go on. If it does not, the
        // target method is never invoked.
        if(iter.hasNext()) {
            Filter filter = (Filter) iter.next();

            return filter.filter(method, args, this, iter);
        }
        else {
            // The caller's thread-local context is saved and put back in finally, so nested calls
            // on the same thread see their own context again after returning.
            BaseSessionContext oldContext = BaseSessionContext.getThreadLocal();

            try {
                BaseSessionContext.setThreadLocal(_context);

                return method.invoke(_target, args);
            } catch(InvocationTargetException e) {
                // The target's exception is unwrapped so callers see it directly. An Error cause
                // stays wrapped in the reflection exception.
                if((e.getCause() != null) &&
                   (e.getCause() instanceof Exception)) {
                    throw (Exception) e.getCause();
                }
                else {
                    throw e;
                }
            } finally {
                BaseSessionContext.setThreadLocal(oldContext);
            }
        }
    }
}
