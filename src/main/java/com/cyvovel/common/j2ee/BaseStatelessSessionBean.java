/*
 * Abstract base for stateless session beans: it keeps the container's SessionContext in _context
 * for subclasses, leaves ejbCreate to them and makes ejbRemove a no-op.
 */
package com.cyvovel.common.j2ee;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBException;
import javax.ejb.SessionBean;
import javax.ejb.SessionContext;

import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;

public abstract class BaseStatelessSessionBean implements SessionBean
{
   
   private static final Logger _logger = LogManager.getLogger( BaseStatelessSessionBean.class.getName() );
  
   protected SessionContext _context = null;

   public abstract void ejbCreate() throws CreateException;
   
   public void ejbRemove() throws EJBException, RemoteException {}   
   
   public void setSessionContext( SessionContext context ) throws EJBException, RemoteException
   {
      // _context stays null until the container calls this method.
      _context = context;
      
      if( _logger.isDebugEnabled() )
      {
         _logger.debug( "Session context set: [" + context + "]!" );
      }
   }
   
   /**
    * The container never activates or passivates stateless session beans, so reaching either
    * callback is rejected with IllegalStateException.
    */
   public void ejbActivate() throws EJBException, RemoteException { throw new IllegalStateException( "ejbActivate must not be invoked on a stateless session bean" ); }
   
   public void ejbPassivate() throws EJBException, RemoteException { throw new IllegalStateException( "ejbPasivate must not be invoked on a stateless session bean" ); }
}
