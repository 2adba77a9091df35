package com.cyvovel.common.stack;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.Stack;

import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;

/**
 * This is the top of the stack; its own down protocol is the first one pushed, and it delivers
 * upward events to the Receiver.
 */
public class ProtocolStack
extends Protocol
{
	/** The logging instance */
	private static Logger _logger = LogManager.getLogger( ProtocolStack.class.getName() );
	protected Receiver _receiver = null;
	protected Stack _protocols = new Stack();
	protected boolean _running = false;
	/** Events that reached the top of a stack made without a Receiver */
	protected LinkedList _events = new LinkedList();

	/** A stack without a Receiver keeps its events for waitForEvent() and receive() */
	public ProtocolStack()
	{
		super();
	}

	public ProtocolStack( final Receiver receiver )
	{
		super();
		this._receiver = receiver;
	}

	public String getName()
	{
		return "Connector ProtocolStack";
	}

	public void send( final SmartBuffer buffer )
	throws Exception
	{
		down( new Event( Event.MSG, buffer ) );
	}

	/** Takes the first kept event of the given type (Event.ANY for any), waiting until one comes */
	public Event waitForEvent( int eventID )
	throws InterruptedException
	{
		return waitForEvent( eventID, 0 );
	}

	/** As waitForEvent( eventID ), but gives null when timeout ms pass first; 0 waits for ever */
	public Event waitForEvent( int eventID, long timeout )
	throws InterruptedException
	{
		long end = System.currentTimeMillis() + timeout;

		synchronized( _events )
		{
			while( true )
			{
				Iterator iter = _events.iterator();
				while( iter.hasNext() )
				{
					Event event = (Event)iter.next();
					if( Event.ANY == eventID || event.getType() == eventID )
					{
						iter.remove();
						return event;
					}
				}

				long left = end - System.currentTimeMillis();
				if( 0 < timeout && 0 >= left )
				{
					return null;
				}
				_events.wait( 0 < timeout ? left : 0 );
			}
		}
	}

	/** Returns the argument of the next MSG event, the received buffer, or null when timeout ms pass */
	public Object receive( long timeout )
	throws Exception
	{
		Event event = waitForEvent( Event.MSG, timeout );
		return null == event ? null : event.getArg();
	}

	/** Pushes a protocol onto the stack, you cannot push protocols when you've started them */
	public void pushProtocol( final Protocol protocol )
	throws Exception
	{
		if( _running )
		{
			throw new Exception( "Stop the stack serving threads first ( call stop() )!" );
		}

		synchronized( _protocols )
		{
			if( _protocols.empty() )
			{
				// Special case ... first protocol
				this.setDownProtocol( protocol );
				// The first protocol sits directly below the stack object, which acts as its upper
				// layer.
				protocol.setUpProtocol( this );
			}
			else
			{
				// There are already protocols on the stack set new top ...
				Protocol last = (Protocol)_protocols.lastElement();
				last.setDownProtocol( protocol );
				protocol.setUpProtocol( last );
			}

			_protocols.push( protocol );

			// Finally call the newly added protocols init()
			protocol.init();

			_logger.debug( "Pushed protocol: " + protocol.getName() );
		}
	}

	/** Pops a protocol from the stack, it's only allowed when the keeper threads are stoped */
	public Protocol popProtocol()
	throws Exception
	{
		if( _running )
		{
			throw new Exception( "Stop the stack serving threads first ( call stop() )!" );
		}

		synchronized( _protocols )
		{
			if( _protocols.empty() )
			{
				return null;
			}

			Protocol protocol = (Protocol) _protocols.pop();
			// The layer above the popped one is linked to the layer below it, but the layer below
			// still points up to the popped protocol.
			protocol.getUpProtocol().setDownProtocol( protocol.getDownProtocol() );

			// The handler threads of the popped protocol are not cleaned up here.

			_logger.debug( "Poped protocol: " + protocol.getName() );
			return protocol;
		}
	}

	public void start()
	throws Exception
	{
		if( _logger.isDebugEnabled() )
			_logger.debug( "start() called!" );

		if( _running )
		{
			_logger.info( "You're trying to start something that's already running!" );
			return;
		}

		synchronized( _protocols )
		{
			Protocol proto = this;

			// Traverse the stack down and spawn the threads
			while( null != ( proto = proto.getDownProtocol() ) )
			{
				_logger.debug( "Starting protocol: " + proto.getName() );
				proto.start();
				proto.startUpHandler();
				proto.startDownHandler();
			}

			// Both start() and stop() check _running before taking the lock, so concurrent calls
			// can both pass that check.
			_running = true;
		}
	}

	public void stop()
	{
		if( !_running )
		{
			_logger.info( "You're trying to stop something that's not running!" );
			return;
		}

		synchronized( _protocols )
		{
			Protocol proto = this;

			// Traverse the stack down and stop the threads
			while( null != ( proto = proto.getDownProtocol() ) )
			{
				// The subclass's stop() runs before its handler threads and queues are shut down.
				proto.stop();
				proto.stopInternal();
			}

			_running = false;
		}
	}

	public void up( final Event event )
	{
		if( _logger.isDebugEnabled() )
			_logger.debug( "up( " + Event.type2String( event.getType() ) + " ) called!" );

		if( null != _receiver )
		{
			_receiver.eventHandler( event );
		}
		else
		{
			synchronized( _events )
			{
				_events.addLast( event );
				_events.notifyAll();
			}
		}
	}

	public void down( final Event event )
	{
		if( _logger.isDebugEnabled() )
			_logger.debug( "down( " + Event.type2String( event.getType() ) + " ) called!" );
		passDown( event );
	}

	protected void receiveUpEvent( final Event event )
	{
		if( _logger.isDebugEnabled() )
			_logger.debug( "receiveUpEvent() called!" );
		// Events arriving at the stack are always handled at once on the caller's thread, and no
		// queue is used.
		up( event );
	}

	public void startWork()
	{}

	public void stopWork()
	{}

	public void startUpHandler()
	{}

	/**
	 * The stack object runs no handler threads, so events passed down are handled on the caller's
	 * thread.
	 */
	public void startDownHandler()
	{}

	public String toString()
	{
		StringBuffer buffer = new StringBuffer();

		buffer.append( "Stack dump:\n" );

		Iterator iter = _protocols.iterator();

		while( iter.hasNext() )
		{
			buffer.append( "\t" ).append( iter.next().toString() ).append( "\n" );
		}

		return buffer.toString();
	}
}
