package com.cyvovel.common.stack;

import java.util.LinkedList;

import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;

/**
 * The default queue of the stack: an unbounded first-in first-out queue of events.
 */
public class DefaultQueue implements Queue {
	private static Logger _logger = LogManager.getLogger(DefaultQueue.class);

	// the queued events, oldest first
	protected LinkedList _events = new LinkedList();
	// indicates if queue is closed
	protected boolean _closed = false;


	/**
	 * Appends the event to the queue.
	 * 
	 * @param evt The event to add.
	 * @exception QueueClosedException if queue is closed.
	 */
	public synchronized void add(Event evt) throws QueueClosedException {
		
		if (_closed) {
			throw new QueueClosedException();
		}
		_events.addLast(evt);
		// Wakes every thread waiting in remove(); each rechecks the queue in its loop, and those
		// that find it empty wait again.
		notifyAll();

	}


	/**
	 * Returns and removes the oldest event, blocks until one arrives if empty.
	 * 
	 * @return The oldest event, or null if the waiting thread was interrupted.
	 * @exception QueueClosedException if queue is closed and nothing is left to take.
	 */
	public synchronized Object remove() throws QueueClosedException {
		
		// A loop rather than an if, because another remover may take the event first, and close()
		// also wakes waiters.
		while (_events.isEmpty()) {
			// Closed is checked only when the queue is empty, so events kept by close(true) are
			// still handed out.
			if (_closed) {
				throw new QueueClosedException();
			}
			try {
				wait();
			} catch (InterruptedException e) {
				_logger.warn("Thread interrupted while fetching from queue [" +
						Thread.currentThread().getName() + "]!");
				// The interrupt flag is not set again, so callers must read null as "no event".
				return null;
			}
		}
		return _events.removeFirst();

	}


	/**
	 * Closes the queue and wakes the threads waiting in remove().
	 * 
	 * @param flush If true, what is queued can still be taken; otherwise it is dropped.
	 */
	public synchronized void close(boolean flush) {
		
		_closed = true;
		if (!flush) {
			_events.clear();
		}
		notifyAll();

	}


	/**
	 * Indicates if this queue is closed or not.
	 * 
	 * @return The closed state.
	 */
	public synchronized boolean closed() {
		
		return _closed;
		
	}


	/**
	 * Gets the number of events in this queue.
	 * 
	 * @return The number of events.
	 */
	public synchronized int size() {
		
		return _events.size();
		
	}

}
