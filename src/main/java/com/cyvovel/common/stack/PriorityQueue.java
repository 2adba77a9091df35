package com.cyvovel.common.stack;

import EDU.oswego.cs.dl.util.concurrent.BoundedPriorityQueue;

import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;

/**
 * Class implementing a priority queue based on Oswego's bounded priority
 * queue.
 */
public class PriorityQueue implements Queue {	
	private static Logger _logger = LogManager.getLogger(PriorityQueue.class);

	// the internal queue
	protected BoundedPriorityQueue _queue = null;
	// indicates if queue is closed
	protected boolean _closed = false;


	/**
	 * Class constructor.
	 */
	public PriorityQueue() {
		
		// Uses the default capacity of the library queue; put() blocks once that many events are
		// waiting.
		_queue = new BoundedPriorityQueue();
		
		if (_logger.isDebugEnabled()) {
			_logger.debug("Init a new prio queue with capcity=" + _queue.capacity());
		}

	}
	
	
	/**
	 * Class constructor.
	 */
	public PriorityQueue(int size) {
		
		_queue = new BoundedPriorityQueue(size);
		
		if (_logger.isDebugEnabled()) {
			_logger.debug("Init a new prio queue with capcity=" + size);
		}

	}
	
	
	/**
	 * Gets the number of elements contained in this queue.
	 * 
	 * @return The number of elements.
	 */
	public int size() {
		
		return _queue.size();
		
	}
	

	/**
	 * Adds the specified element to the queue.
	 * 
	 * @param obj The element to add.
	 * @exception QueueClosedException if queue is closed.
	 */
	public void add(Event obj) throws QueueClosedException {
		
		if (_closed) {
			throw new QueueClosedException();
		}
		
		try {
			
			// The stamp must be set before put, since the heap compares on insertion and equal
			// prio events are ordered by this time.
			obj.stamp(); // remember when we were queued
			_queue.put(obj); // add
			
		} catch (InterruptedException e) {
			
			// On interrupt the event is dropped; a log line records it, and the interrupt status
			// is set again for the caller.
			Thread.currentThread().interrupt();
			if (_logger.isDebugEnabled())
				_logger.debug("Thread interrupted while posting at the queue!", e);
			else
				_logger.warn(
						"Thread interrupted while posting at the queue [" +
						Thread.currentThread().getName() + "]!");
			
		}

	}

	
	/**
	 * Returns and removes the element at the tail of the queue, blocks
	 * until elements arrives if empty.
	 * 
	 * @return The element at the tail.
	 * @exception QueueClosedException if queue is closed.
	 */
	public Object remove() throws QueueClosedException {
		
		// Closing is seen only on entry; a thread already blocked in take() keeps waiting after
		// close().
		if (_closed) {
			throw new QueueClosedException();
		}
		
		try {
			
			return _queue.take();
			
		} catch (InterruptedException e) {
			
			if (_logger.isDebugEnabled())
				_logger.debug("Thread interrupted while fetching from queue!", e);
			else
				_logger.warn(
						"Thread interrupted while fetching from queue [" +
						Thread.currentThread().getName() + "]!");
			
		}
		
		// Reached only after an interrupt; callers must handle a null result.
		return null;
		
	}

	
	/**
	 * Closes the queue. The flag is ignored; elements are not flushed.
	 * 
	 * @param flush_entries Flush all.
	 */
	public void close(boolean flush_entries) {
		
		// Events already queued stay put, and the flag is set without synchronization.
		_closed = true;
		
	}

	
	/**
	 * Indicates if this queue is closed or not.
	 * 
	 * @return The closed state.
	 */
	public boolean closed() {
		
		return _closed;
		
	}
	
}
