package com.cyvovel.common;

/**
 * Class implementing a counting semaphore, intended for load control in multithreaded applications.
 */
public class CountingSemaphore
{
	/**
	 * Initiates an instance of this class with given size
	 *
	 * @exception IllegalArgumentException if the size is negative
	 */
	public CountingSemaphore( int size ) throws IllegalArgumentException
	{
		if ( size < 0 ) {
			throw new IllegalArgumentException( "The size must be set to a positive number!" );
		}
		_size = size;
	}

	/** Request a "lock" on the counting semaphore.
	 * <br>This operation will fail if all semaphore places are reserved, and the
	 * specified timeout has elapsed.
	 * <br>Note: if a timeout of 0 is used, this method wil block until
	 * a semaphore place has been released.
	 *
	 * @param     timeout           the maximum blocking time in milliseconds
	 * @return    <code>true</code> if the reservation was successful
	 * @throws    InterruptedException if the thread is interrupted while waiting
	 */
	public boolean lock( final long timeout ) throws InterruptedException
	{
		// All checks and changes of _size and _queuedThread happen inside this block, so a release
		// between the test and the wait cannot be missed.
		synchronized ( _lock ) {
			if ( _size < 1 ) {
				_queuedThread++;
				try {
					// A spurious wakeup, or a permit taken by another thread first, waits again
					// for what is left of the timeout; 0 waits for ever.
					long end = System.currentTimeMillis() + timeout;
					long left = timeout;
					while ( _size < 1 ) {
						if ( timeout > 0 && left <= 0 ) {
							return false;
						}
						_lock.wait( left );
						if ( timeout > 0 ) {
							left = end - System.currentTimeMillis();
						}
					}
				} finally {
					_queuedThread--;
				}
			}
			_size--;
			return true;
		}
	}

	/** Release a semaphore place.
	 * <br>Wakes up one waiting thread.
	 */
	public void release()
	{
		synchronized ( _lock ) {
			// Size is not capped, so calling release more often than lock raises it above the
			// starting size.
			_size++;
			_lock.notify();
		}
	}

	/**
	 * Checks whether waiting threads exist
	 * @return <code>true</code> if waiting threads exists
	 */
	public boolean queuedThreads()
	{
		// Read without holding _lock, so the answer can already be stale when returned.
		return ( 0 < _queuedThread );
	}

	// ---------------------- Class Members ----------------------

	/** The size of the counting semaphore
	 */
	protected int _size = 0;

	/** The lock object */
	protected Object _lock = new Object();

	/** Counter for keeping track of blocked threads
	 */
	protected int _queuedThread = 0;
}
