package com.cyvovel.common.stack;

import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;

/**
 * Class implementing specification and implementation of a thread for handling
 * received events from the protocol stack.
 */
public class Handler extends Thread {
	private static Logger _logger = LogManager.getLogger(Handler.class.getName());
	
	// constant indicating UP as direction
	public static final int UP = 0;
	// constant indicating DOWN as direction
	public static final int DOWN = 1;


	// the queue to read from
	protected Queue _queue = null;
	// the parent protocol
	protected Protocol _proto = null;
	// direction of the event
	protected int _direction = -1;
	
	
	/**
	 * Class constructor.
	 * 
	 * @param queue The queue owned by the sender.
	 * @param proto The parent protocol for the thread.
	 * @param direction Redirect setting for the thread, tells if the events
	 * supposed to be sent through the UP or DOWN queue. 
	 */
	public Handler(Queue queue, Protocol proto, int direction) {
		
		_queue = queue;
		_proto = proto;
		_direction = direction;
		
		String directionName = null;
		
		// An unknown direction logs an error and returns before the thread is named, yet the
		// handler is still built; run() then treats it as DOWN.
		switch (_direction) {
		case UP:
			directionName = "UP";
			break;
		case DOWN:
			directionName = "DOWN";
			break;
		default:
			_logger.error("Invalid direction!");
			return;
		}

		if (null != proto) {			
			setName(directionName + ": '" + proto.getName() + "'");
		} else {
			setName(directionName);
		}
		
	}

	
	/**
	 * Implementation of the Thread.run() method.
	 */
	public void run() {
		
		Event event = null;
		
		// The loop checks closed() only between events; a thread blocked in remove() wakes only
		// when something is taken or it is interrupted.
		while (false == _queue.closed()) {			

			try {
				event = (Event)_queue.remove();
				
				// remove() returns null after an interrupt, so this branch is how an interrupted
				// wait shows up here.
				if (null == event) {
					_logger.warn("Removed null event");
				} else {
					if (UP == _direction) {
						_proto.internalUp(event);
					} else {
						_proto.internalDown(event);
					}						
					event = null;
				}
			} catch (QueueClosedException queue_closed) {
				// queue closed, stop handling
				break;
			} catch (Throwable e) {
				// Any other failure in a protocol call is logged and the loop goes on, so one bad
				// event does not stop the handler.
				_logger.warn(getName() + " exception: ", e);
			}
			
		}
		
	}
    
}
