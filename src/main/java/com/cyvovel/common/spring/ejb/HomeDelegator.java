package com.cyvovel.common.spring.ejb;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import javax.ejb.SessionContext;

import org.hibernate.SessionFactory;
import org.springframework.transaction.interceptor.TransactionProxyFactoryBean;

/**
 * This class creates a home-interceptor
 */
public class HomeDelegator implements InvocationHandler {
    SessionFactory sessionFactory = null;
    Class beanClass = null;
    Class localClass = null;
    TransactionAttributes transactionAttributes = null;

    public static Object create(Class localHomeInterfaceClass, Class localInterfaceClass, Class beanClass, TransactionAttributes transactionAttributeSource, SessionFactory sessionFactory) {
        return Proxy.newProxyInstance(HomeDelegator.class.getClassLoader(),
                new Class[]{localHomeInterfaceClass},
                new HomeDelegator(localInterfaceClass, beanClass, transactionAttributeSource, sessionFactory));
    }

    /**
     * The implemented method of the InvocationHandler interface.
     *
     * @param proxy  The proxy object
     * @param method The method being invoked
     * @param args   The method arguments
     *               <p/>
     *               Only the no-argument create() method is supported; it returns a new
     *               transactional proxy around a new bean instance.
     * @return The new proxied bean instance
     * @throws Throwable a RuntimeException for any other method
     */

    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
        // Matches by name and argument count only, so any zero-argument method named create is
        // handled the same way.
        if (method.getName().equals("create") && method.getParameterTypes().length == 0) {
            return newConcreteProxiedBeanInstance();
        } else {
            throw new RuntimeException("only no-argument create() method supported", new UnsupportedOperationException(method.getName()));
        }
    }

    /**
     * Private constructor
     *
     * @param localInterfaceClass
     */
    private HomeDelegator(Class localInterfaceClass, Class beanClass, TransactionAttributes transactionAttributeSource, SessionFactory sessionFactory) {
        this.beanClass = beanClass;
        this.localClass = localInterfaceClass;
        this.transactionAttributes = transactionAttributeSource;
        this.sessionFactory = sessionFactory;
    }

    /**
     * This method creates a new bean and returns it wrapped in a transactional interceptor.
     *
     * @return the wrapped bean
     */
    private Object newConcreteProxiedBeanInstance() {
        Object bean = null;
        try {
            // Each create() call builds a fresh bean; the bean class needs a public no-argument
            // constructor.
            bean = beanClass.newInstance();

            // Prepare invoking the setSessionContext() which must be there according to ejb 2.1 standard.
            Method m = beanClass.getMethod("setSessionContext", SessionContext.class);
            // The bean receives a null SessionContext, so bean code must not rely on it.
            m.invoke(bean, new Object[]{null});

            // Prepare invoking the ejbCreate() which must be there according to ejb 2.1 standard.
            m = beanClass.getMethod("ejbCreate");
            m.invoke(bean);
        } catch (NoSuchMethodException nsme) {
            throw new RuntimeException("Failed to instanciate EJB bean class. Method void ejbCreate() required!", nsme);
        } catch (InvocationTargetException ite) {
            // Reports the exception thrown inside the bean's method, not the reflective wrapper.
            throw new RuntimeException("Failed to instanciate EJB bean class", ite.getTargetException());
        } catch (Exception e) {
            throw new RuntimeException("Failed to instanciate EJB bean class. Have you forgotten a default constructor?", e);
        }
        // Prepare for new interceptor around method to be invoked further on.
        Object delegator = Delegator.create(new Class[]{localClass}, bean);
        // Wrap the delegator in a new instance of the transaction proxy factory.
        return wrapTransactionInterceptor(delegator, transactionAttributes);

    }

    /**
     * Wraps the given object in a transactional proxy for the local interface.
     *
     * @param o the object to wrap
     * @param transactionAttributeSource the transaction attributes to apply
     * @return the transactional proxy
     */
    private Object wrapTransactionInterceptor(Object o, TransactionAttributes transactionAttributeSource) {
        try {
            // Prepare transaction proxy factory
            TransactionProxyFactoryBean tb = new TransactionProxyFactoryBean();
            tb.setTarget(o);
            tb.setProxyInterfaces(new Class[]{localClass});
            // set transaction manager and transaction attribute source
            tb.setTransactionManager(TransactionManagerFactory.get(sessionFactory));
            // Only methods registered through TransactionAttributes.add get a transaction
            // attribute.
            tb.setTransactionAttributeSource(transactionAttributeSource.getSource());
            // Set things needed by TransactionProxyFactoryBean
            tb.afterPropertiesSet();
            return tb.getObject();
        } catch (Exception e) {
            throw new RuntimeException("Failed to create TransactionProxyFactory!", e);
        }
    }
}
