/*
 * Checks that HomeDelegator builds a local home whose beans run each method under the transaction
 * attribute added for it. It also checks that Never fails inside a transaction, that attribute
 * names are case-sensitive, and that unsupported home methods fail.
 */
package com.cyvovel.common.spring.ejb;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import javax.ejb.CreateException;

import org.junit.Test;
import org.springframework.transaction.IllegalTransactionStateException;
import org.springframework.transaction.support.TransactionSynchronizationManager;

import com.cyvovel.common.TestServices;
import com.cyvovel.common.j2ee.BaseStatelessSessionBean;
import com.cyvovel.common.j2ee.BaseStatelessSessionLocal;
import com.cyvovel.common.j2ee.BaseStatelessSessionLocalHome;

public class HomeDelegatorTest
{
	public interface Worker extends BaseStatelessSessionLocal
	{
		boolean required();
		boolean supports();
		void never();
		void callNever( Worker other );
	}

	public interface WorkerHome extends BaseStatelessSessionLocalHome
	{
		Worker create() throws CreateException;
	}

	public static class WorkerBean extends BaseStatelessSessionBean
	{
		boolean created;

		public void ejbCreate()
		{
			created = true;
		}

		public boolean required()
		{
			// True only when ejbCreate ran, a real transaction is active, and a session is bound
			// for the test factory.
			return created && TransactionSynchronizationManager.isActualTransactionActive()
				&& TransactionSynchronizationManager.hasResource( TestServices.sessionFactory() );
		}

		public boolean supports()
		{
			return TransactionSynchronizationManager.isActualTransactionActive();
		}

		public void never()
		{
		}

		public void callNever( Worker other )
		{
			// This runs inside callNever's RequiresNew transaction, so the Never method of the
			// other bean must fail.
			other.never();
		}
	}

	private static WorkerHome home()
	{
		TransactionAttributes attributes = new TransactionAttributes( Worker.class );
		// Methods are keyed by name plus parameter types, which is why callNever lists
		// Worker.class.
		attributes.add( "required", new Class[0], "Required" );
		attributes.add( "supports", new Class[0], "Supports" );
		attributes.add( "never", new Class[0], "Never" );
		attributes.add( "callNever", new Class[] { Worker.class }, "RequiresNew" );
		return (WorkerHome) HomeDelegator.create( WorkerHome.class, Worker.class, WorkerBean.class, attributes, TestServices.sessionFactory() );
	}

	@Test
	public void beanMethodsRunInTheirTransactions() throws Exception
	{
		Worker worker = home().create();
		assertTrue( worker.required() );
		// Supports joins a transaction but does not start one, so none is active here.
		assertFalse( worker.supports() );
		worker.never();
	}

	@Test
	public void neverFailsInsideATransaction() throws Exception
	{
		WorkerHome home = home();
		try {
			home.create().callNever( home.create() );
			fail();
		} catch( IllegalTransactionStateException expected ) {
		}
	}

	@Test
	public void refusesUnknownAttributesAndOtherHomeMethods() throws Exception
	{
		try {
			// Lower-case "required" is not a known attribute name.
			new TransactionAttributes( Worker.class ).add( "required", new Class[0], "required" );
			fail();
		} catch( RuntimeException expected ) {
		}
		try {
			// remove(Object) is not supported; the UnsupportedOperationException arrives as the
			// cause of a RuntimeException.
			home().remove( "key" );
			fail();
		} catch( RuntimeException expected ) {
			assertTrue( expected.getCause() instanceof UnsupportedOperationException );
		}
	}
}
