package com.cyvovel.common;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class CountingSemaphoreTest
{
	@Test
	public void locksUntilFullAndTimesOut() throws Exception
	{
		CountingSemaphore semaphore = new CountingSemaphore( 2 );
		assertTrue( semaphore.lock( 10 ) );
		assertTrue( semaphore.lock( 10 ) );
		assertFalse( semaphore.lock( 50 ) );
	}

	@Test
	public void releaseLetsAWaitingThreadIn() throws Exception
	{
		final CountingSemaphore semaphore = new CountingSemaphore( 0 );
		final boolean[] locked = new boolean[1];
		Thread waiter = new Thread() {
			public void run()
			{
				try {
					locked[0] = semaphore.lock( 10000 );
				} catch ( InterruptedException e ) {
				}
			}
		};
		waiter.start();
		while ( !semaphore.queuedThreads() ) {
			Thread.sleep( 5 );
		}
		semaphore.release();
		waiter.join( 10000 );
		assertTrue( locked[0] );
	}
}
