/*
 * Empty local component interface for stateless session beans, extending EJBLocalObject only.
 */
package com.cyvovel.common.j2ee;

import javax.ejb.EJBLocalObject;

public interface BaseStatelessSessionLocal extends EJBLocalObject
{

}
