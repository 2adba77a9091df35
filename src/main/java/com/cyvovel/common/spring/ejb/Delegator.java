package com.cyvovel.common.spring.ejb;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.HashMap;

import org.apache.log4j.Logger;
import org.springframework.transaction.NoTransactionException;
import org.springframework.transaction.TransactionStatus;
import org.springframework.transaction.interceptor.TransactionAspectSupport;
import org.springframework.transaction.support.DefaultTransactionStatus;

/**
 * This class creates a proxy which delegates to a target object.
 */
public class Delegator implements InvocationHandler {
    private static Logger logger = Logger.getLogger(Delegator.class);

    private Object target;

    private HashMap methodMap = new HashMap();


    /**
     * Creates a proxy which delegates to a target object.
     *
     * @param interfaces the proxy interface(s).
     * @param target     the object to which to delegate.
     */
    static Object create(Class[] interfaces, Object target) {

        return Proxy.newProxyInstance(Delegator.class.getClassLoader(),
                interfaces,
                new Delegator(target));
    }


    /**
     * The implemented method of the InvocationHandler interface.
     *
     * @param proxy  The proxy object
     * @param method The method being invoked
     * @param args   The method arguments
     *               <p/>
     *               A new method call on the target is created based on the given method (method.getName())
     *               and the given array of argument-objects (args). Target method is called and result returned.
     * @return The result of calling method on target
     * @throws Throwable the exception thrown by the target method
     */

    public Object invoke(Object proxy, Method method, Object[] args)
            throws Throwable {
        try {

            // The status string is built on every call, even when debug logging is off.
            logger.debug(">>> invoking " + method.getName() + ", TRANSACTION STATUS: " + getTransactionStatusAsString());
            // The target method is looked up by name and parameter types on the target's runtime
            // class, so the target must declare a public method matching each interface method,
            // even when it does not implement the interface itself.
            return getMethod(method, method.getParameterTypes()).invoke(target, args);

        } catch (InvocationTargetException e) {
            // Unwraps the reflective wrapper so callers see the exception the target method
            // actually threw.
            throw e.getTargetException();
        } catch (Exception e) {
            throw e;
        } finally {
            logger.debug("<<< invoked " + method.getName());
        }
    }

    /**
     * Represents the generic Delegator.
     *
     * @param target the object to delegate to
     */
    private Delegator(Object target) {
        this.target = target;
    }

    /**
     * Return one of the currently stored Method
     *
     * @param invokedMethod The current invoked Method (used as a key in the methodMap).
     * @param parameterTypes The parameterTypes needed to create the method (if not already exists in methodMap).
     * @return The actual stored method, or just created/stored if the method did not exist in the methodMap.
     * @throws NoSuchMethodException
     */
    private Method getMethod(Method invokedMethod, Class[] parameterTypes) throws NoSuchMethodException {
        // Cache keyed by the interface Method; the first call resolves the target method, later
        // calls reuse it.
        Method method = (Method)methodMap.get(invokedMethod);
        if( method == null ) { // Method not found in map => add it.
            // Throws NoSuchMethodException if the target's class has no public method with this
            // name and these parameter types.
            method = target.getClass().getMethod(invokedMethod.getName(), parameterTypes);
            methodMap.put(invokedMethod, method);
        }
        return method;
    }

    private String getTransactionStatusAsString() {
        try {
            // Called outside a transactional proxy, this throws NoTransactionException, which is
            // caught below and reported as "No transaction".
            TransactionStatus ts = TransactionAspectSupport.currentTransactionStatus();
            if( ts == null ) {
                return "No transaction";
            }
            return availableTransactionStatusAsString(ts);
        } catch ( NoTransactionException nte) {
            // Thrown when no transaction is bound to the current invocation.
            return "No transaction";
        }
    }

    private String availableTransactionStatusAsString( TransactionStatus ts ) {
        // Only DefaultTransactionStatus exposes hasTransaction(); any other TransactionStatus type
        // is reported as unknown.
        if( ts instanceof DefaultTransactionStatus ) {
            DefaultTransactionStatus dts = (DefaultTransactionStatus)ts;
            if( dts.hasTransaction() ) {
                if( ts.isNewTransaction()) {
                    return "New transaction";
                } else {
                    return "Part of old transaction";
                }
            } else {
                return "No transaction";
            }
        } else {
            return "Unknown status";
        }
    }
}
