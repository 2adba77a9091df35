/*
 * Checks that CountingSemaphore counts its permits, times out, and hands permits to threads
 * blocked in lock(). A helper starts a waiting thread and polls queuedThreads() until that thread
 * is queued, so each release() comes after the wait has begun.
 */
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
		// Both permits of the 2 are taken, so this third lock gives up after 50 ms and returns
		// false.
		assertFalse( semaphore.lock( 50 ) );
	}

	/** Starts a thread that waits up to 10 s for a lock, and returns once it waits */
	private static Thread waiter( final CountingSemaphore semaphore, final boolean[] locked ) throws InterruptedException
	{
		// The one-element array lets the thread report what lock returned; if the thread is
		// interrupted, the value stays false.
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
		return waiter;
	}

	@Test
	public void releaseLetsAWaitingThreadIn() throws Exception
	{
		CountingSemaphore semaphore = new CountingSemaphore( 0 );
		boolean[] locked = new boolean[1];
		Thread waiter = waiter( semaphore, locked );
		semaphore.release();
		waiter.join( 10000 );
		assertTrue( locked[0] );
	}

	@Test
	public void aWaiterWhosePermitIsTakenWaitsOnForTheNext() throws Exception
	{
		CountingSemaphore semaphore = new CountingSemaphore( 0 );
		boolean[] locked = new boolean[1];
		Thread waiter = waiter( semaphore, locked );
		// Holding semaphore._lock across release() and lock(0) lets the main thread take the freed
		// permit before the waiter can run. The sleep then gives the waiter time to find no permit
		// and wait again, so only the second release lets it in.
		synchronized ( semaphore._lock ) {
			semaphore.release();
			assertTrue( semaphore.lock( 0 ) );
		}
		Thread.sleep( 100 );
		semaphore.release();
		waiter.join( 10000 );
		assertTrue( locked[0] );
	}
}
