/*
 * Empty remote component interface for stateless session beans, extending EJBObject only.
 */
package com.cyvovel.common.j2ee;

import javax.ejb.EJBObject;

public interface BaseStatelessSession extends EJBObject
{
}
