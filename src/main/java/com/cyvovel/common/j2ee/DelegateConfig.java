package com.cyvovel.common.j2ee;

import com.cyvovel.common.exceptions.ExceptionUtil;
import com.cyvovel.common.exceptions.SystemException;

import java.io.Serializable;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;

/**
 * Holds the configured {@link DelegatePattern} instances and all
 * {@link Delegate} instances that have actually been used, ie it's a mapping
 * between business interface and corresponding {@link Delegate} object.
 */
public class DelegateConfig implements Serializable {
    private static final Logger _logger = LogManager.getLogger(DelegateConfig.class.getName());
    /**
     * List containing DelegatePattern objects
     */
    protected List _delegatePatterns = Collections.synchronizedList(new LinkedList());
    protected String _name = null;
    /**
     * Keyed by the business interface Class, so each interface has at most one Delegate and a
     * later add replaces the earlier one.
     */
    protected Map _delegates = Collections.synchronizedMap(new HashMap());

    public DelegateConfig() {
    }

    public void setName(String name) {
        _name = name;
    }

    public String getName() {
        return _name;
    }

    public String toString() {
        StringBuffer buf = new StringBuffer();

        buf.append("Delegates config: ").append(getName());

        return buf.toString();
    }

    /**
     * Add a delegate.<br>
     *
     * @param delegate  Delegate instance to be registered.
     */
    public void addDelegate(Delegate delegate) {
        if(_logger.isDebugEnabled()) {
            _logger.debug("Delegate class added for if: '" +
                    delegate.getBusinessInterface().getName() + "'!");
        }

        // The explicit lock makes the containsKey check and the put one step; the synchronized
        // wrapper only guards single calls.
        synchronized(_delegates) {
            if(_delegates.containsKey(delegate.getBusinessInterface())) {
                _logger.warn(
                    "The delegate is already present, the old entry will be overwritten!");
            }

            _delegates.put(delegate.getBusinessInterface(), delegate);
        }
    }

    /**
     * Add filter patterns that will be used to construct Delegate instances.<br>
     *
     * @param added DelegatePattern object to be added.
     */
    public void addDelegatePattern(DelegatePattern added) {
        if(_logger.isDebugEnabled()) {
            _logger.debug("DelegatePattern added : '" + added + "'!");
        }

        // Keeps the list sorted by compareTo. The scan stops at the first entry that sorts after
        // the new one, so the new pattern goes just before it.
        synchronized(_delegatePatterns) {
            int i = 0;

            for( ;i < _delegatePatterns.size();) {
                DelegatePattern existing =
                    (DelegatePattern) _delegatePatterns.get(i);

                int comparison = added.compareTo(existing);

                if(comparison < 0) {
                    break;
                }
                else if(comparison == 0) {
                    _logger.warn(
                        "DelegatePattern is already present, the old entry will be overwritten!");
                    // After the removal the new pattern is inserted at the same index, so it takes
                    // the old entry's place in the order.
                    _delegatePatterns.remove(i);

                    break;
                }
                else if(comparison > 0) {
                    i++;
                }
            }

            // If no entry sorts after the new one, i equals size() here and the pattern is
            // appended.
            _delegatePatterns.add(i, added);
        }
    }

    /**
     * Fetche a Delegate for a specific implementation.
     * First checks for an already existing delegate for the specified
     * interface, if there's none found tries delegate patters. If no
     * match there either then returns null.
     *
     * @param businessInterface   an business interface.
     * @throws SystemException
     */
    public Delegate getDelegate(Class businessInterface)
        throws com.cyvovel.common.exceptions.SystemException {
        Delegate delegate = null;
        /*
         * First look for a direct target for the business interface.
         */
        delegate = (Delegate) _delegates.get(businessInterface);

        if(delegate == null) {
            /*
             * Try to go through all configured DelegatePattern instances
             * and see if there's any match that would create a suitable
             * Delegate instance.
             */
            if(_logger.isDebugEnabled()) {
                _logger.debug("Trying delegate patterns");
            }

            // Patterns are tried in sorted order, so for suffix patterns a longer package prefix
            // is tried before a shorter one and the first match wins. The list is held while it
            // is walked, so addDelegatePattern cannot change it in between.
            synchronized(_delegatePatterns) {
                Iterator i = _delegatePatterns.iterator();

                // A pattern that matches but fails to build a Delegate returns null, so the search
                // goes on to the next pattern.
                while((delegate == null) && i.hasNext()) {
                    DelegatePattern pattern = (DelegatePattern) i.next();

                    // Only suffix-style patterns are logged here; regexp patterns have a non-empty
                    // substitute.
                    if(_logger.isDebugEnabled() &&
                       ((null == pattern.getSubstitute()) ||
                        (0 == pattern.getSubstitute().length()))) {
                        _logger.debug("Trying " + pattern.getInterfaceEndsWith() +
                                      " -> " + pattern.getImplEndsWith());
                    }

                    if(pattern.matches(businessInterface)) {
                        delegate = pattern.createDelegate(businessInterface);
                    }
                }
            }

            // The new Delegate is cached so the next call for this interface is answered from the
            // map.
            if(delegate != null) {
                if(_logger.isDebugEnabled()) {
                    _logger.debug("Found a match --> '" +
                                  delegate.getBusinessImpl().getName() + "'");
                }
                /*
                 * Add the newly created delegate instance to our
                 * delegate collection.
                 */
                addDelegate(delegate);
            }
        }

        // Null when neither the map nor any pattern gives a Delegate.
        return delegate;
    }

    /**
     * Fetches the implementation for a specific business interface.<br>
     *
     * @param businessInterface Business interface to get impl for.
     * @return New instance of the implementation class for the business interface.
     */
    public Object getImplementation(Class businessInterface, Delegate delegate) {
        Object res = null;
        Class implClass = null;

        try {
            // This exception is thrown inside the try, so the catch below wraps it again as an
            // instantiation failure with implClass still null.
            if((null == delegate) ||
               (null == (implClass = delegate.getBusinessImpl()))) {
                /*
                 * Didn't find impl, is this a critical exception!?
                 */
                throw ExceptionUtil.createRuntimeException("There's no delegate registered for business interface '" +
                                              businessInterface + "'!");
            }

            // The implementation class needs an accessible no-arg constructor. Each call returns a
            // new instance.
            res = implClass.newInstance();
        } catch(Exception e) {
            throw ExceptionUtil.createRuntimeException("Failed to instanciate delegate of type '" + implClass +
                                          "'!", e);
        }
        /*
         * Verify that the returned object actually implements the business
         * interface.
         */
        if(!businessInterface.isInstance(res)) {
            // The check runs after construction, so a wrong impl class is still instantiated once
            // before this fails.
            throw ExceptionUtil.createRuntimeException("Delegate impl '" + implClass +
                                          "' is not instance of business interface '" +
                                          businessInterface + "'!");
        }

        return res;
    }
}
