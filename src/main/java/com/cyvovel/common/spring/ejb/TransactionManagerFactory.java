package com.cyvovel.common.spring.ejb;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;
import org.hibernate.SessionFactory;
import org.springframework.orm.hibernate3.HibernateTransactionManager;

/**
 * Factory that creates and stores Spring TransactionManagers.
 * They are stored against Hibernate SessionFactories.
 *
 */
public class TransactionManagerFactory {
    private static Logger logger = Logger.getLogger(TransactionManagerFactory.class);

    /**
     * Keys are SessionFactory instances, so two factories that compare equal share one transaction
     * manager.
     */
    private static Map map = Collections.synchronizedMap(new HashMap());

    /**
     * Returns a Spring hibernate transaction manager.
     * <p/>
     * If the transaction manager does not exist, a new one is
     * created and added to the map.
     * <p/>
     * Based on the hibernate session factory.
     *
     * @param sf the hibernate session factory
     * @return the transaction manager for the session factory
     */
    public synchronized static HibernateTransactionManager get(SessionFactory sf) {
        // The method is synchronized, so only one manager is ever created per factory even when
        // calls run in parallel; entries are never removed.
        if (map.get(sf) == null) {
            // does not exist, so create it.
            logger.info("Adding HibernateTransactionManager for SessionFcatory=" + sf);
            map.put(sf, new HibernateTransactionManager(sf));
        }
        return (HibernateTransactionManager) map.get(sf);
    }
}
