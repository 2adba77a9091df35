/*
 * Empty remote home interface for stateless session beans, adding nothing to EJBHome.
 */
package com.cyvovel.common.j2ee;

import javax.ejb.EJBHome;

public interface BaseStatelessSessionHome extends EJBHome
{

}
