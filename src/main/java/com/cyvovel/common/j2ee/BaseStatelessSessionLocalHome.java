/*
 * Empty local home interface for stateless session beans, adding nothing to EJBLocalHome.
 */
package com.cyvovel.common.j2ee;

import javax.ejb.EJBLocalHome;

public interface BaseStatelessSessionLocalHome extends EJBLocalHome
{
    
}
