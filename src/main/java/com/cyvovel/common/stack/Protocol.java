package com.cyvovel.common.stack;

import com.cyvovel.common.om.DeepPingException;

import java.lang.reflect.Constructor;
import java.util.Properties;
import java.util.Vector;

import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;

/**
 * Abstract class which outlines the methods a protocol
 * must implement.
 */
public abstract class Protocol
{
	/** The logging instance */
	private static Logger _logger =
	LogManager.getLogger( Protocol.class.getName() );

	/** The properties instance */
	protected Properties props = null;

	/** The protocol higher up on the stack */
	protected Protocol up_prot = null;

	/** The protocol lower down on the stack */
	protected Protocol down_prot = null;

	/** The protocol stack */
	protected ProtocolStack stack = null;

	/** Queue of events to travel up the stack */
	protected Queue up_queue = null;

	/** Queue of events to travel down the stack */
	protected Queue down_queue = null;

	/** Handling the events traveling up the stack */
	protected Handler up_handler = null;

	/** The thread priority of the up handler thread */
	protected int up_thread_prio = -1;

	/** Handling to events traveling down the stack */
	protected Handler down_handler = null;

	/** The thread priority of the down handler thread */
	protected int down_thread_prio = -1;

	/** The time to wait for a thread to join */
	private final long THREAD_JOIN_TIMEOUT = 1000L;
    
	/** Whether to start a down handler thread for this protocol */
	protected boolean down_thread = true;

	/** The implemented queue */
	protected String queue_impl = "com.cyvovel.common.stack.DefaultQueue";

	/** Size of the up prio queue. Must call init allocate */
	protected int up_prio_queue_size = 1024;

	/** Size of the down prio queue. Must call init allocate */
	protected int down_prio_queue_size = 1024;

	/** Whether to start an up handler thread for this protocol. */
	protected boolean up_thread = true;

	/**
	 * Set the properties. Those properties that were
	 * not used are left over and have to be handled
	 * in the init() method.
	 * 
	 * @param props a <code>Properties</code> instance
	 * @return a <code>Protocol</code> instance
	 */
	public Protocol setProperties( final Properties props  )
	{
		// The stored copy keeps every entry, including the thread and queue keys; only the
		// caller's own Properties object has those keys removed.
		this.props = (Properties) props.clone();

		// Remove thread specific properties
		String str = props.getProperty( "down_thread" );
		if ( str != null )
		{
			this.down_thread = new Boolean( str ).booleanValue();
			// The key is removed from the caller's object so that what remains there is the set of
			// properties not yet handled.
			props.remove( "down_thread" );
		}

		str = props.getProperty( "down_thread_prio" );
		if ( str != null )
		{
			// Integer.parseInt throws NumberFormatException on a non-numeric value, so
			// setProperties can fail partway, with earlier keys already applied and removed.
			this.down_thread_prio = Integer.parseInt( str );
			props.remove( "down_thread_prio" );
		}

		str = props.getProperty( "up_thread" );
		if ( str != null )
		{
			this.up_thread = new Boolean( str ).booleanValue();
			props.remove( "up_thread" );
		}

		str = props.getProperty( "up_thread_prio" );
		if ( str != null )
		{
			up_thread_prio = Integer.parseInt( str );
			props.remove( "up_thread_prio" );
		}
		
		// Remove queue specific properties
		str = props.getProperty("queue_impl");
		
		if( null != str )
		{
			this.queue_impl = str;
			props.remove( "queue_impl" );
		}

		str = props.getProperty( "up_prio_queue_size" );
		if ( null != str )
		{
			this.up_prio_queue_size = Integer.parseInt( str );
			props.remove( "up_prio_queue_size" );
		}
		
		str = props.getProperty( "down_prio_queue_size" );
		if ( null != str )
		{
			this.down_prio_queue_size = Integer.parseInt( str );
			props.remove( "down_prio_queue_size" );
		}
		return this;
	}

	/**
	 * Get the currently known properties
	 * 
	 * @return a <code>Properties</code> instance
	 */
	public Properties getProperties()
	{
		return this.props;
	}

	/** Initialize the protocol. Used to allocate resouces */
	public Protocol init() throws Exception
	{
		if( _logger.isDebugEnabled() )
			_logger.debug( "Queue impl: '" + this.queue_impl + "'" );
		
		// The queue class is loaded by name, so a wrong queue_impl value only shows up here, as a
		// ClassNotFoundException.
		Class c = Class.forName( this.queue_impl );
		Constructor constructor = null;
		
		// An int constructor is preferred so that the configured sizes apply; if that lookup or
		// call fails, the no-argument constructor is used and both sizes are ignored.
		try
		{
			// Check for constructor taking size argument
			constructor = c.getConstructor( new Class[]{int.class} );
			this.up_queue = (Queue) constructor.newInstance( new Object[]{new Integer(this.up_prio_queue_size)} );
			this.down_queue = (Queue) constructor.newInstance( new Object[]{new Integer(this.down_prio_queue_size)} );
		}
		catch (Exception e)
		{
			// Try the default constructor
			constructor = c.getConstructor( new Class[]{} );
			this.up_queue = (Queue) constructor.newInstance( new Object[]{} );
			this.down_queue = (Queue) constructor.newInstance( new Object[]{} );
		}
		
		return this;
	}

	/** Start any work to be done for this protocol */
	public void start() throws Exception
	{}

	/** Stop any work to be done for this protocol */
	public void stop()
	{}

	/** Destroys any resources allocated */
	public void destroy()
	{}

	/** Gets the up_queue instance */
	public Queue getUpQueue()
	{
		return this.up_queue;
	}

	/** Gets the down_queue instance */
	public Queue getDownQueue()
	{
		return this.down_queue;
	}

	/**
	 * Not implemented, always returns null.
	 * All the classes that implement the Protocol
	 * use the up/down methods to communicate with each other.
	 */
	public Vector requiredUpServices()
	{
		return null;
	}

	/**
	 * Not implemented, always returns null.
	 * All the classes that implement the Protocol
	 * use the up/down methods to communicate with each other.
	 */
	public Vector requiredDownServices()
	{
		return null;
	}

	/**
	 * Not implemented, always returns null.
	 * All the classes that implement the Protocol
	 * use the up/down methods to communicate with each other.
	 */
	public Vector providedUpServices()
	{
		return null;
	}

	/**
	 * Not implemented, always returns null.
	 * All the classes that implement the Protocol
	 * use the up/down methods to communicate with each other.
	 */
	public Vector providedDownServices()
	{
		return null;
	}

	/** Gets the name of the protocol */
	public abstract String getName();

	/** Gets the protocol above this one. */
	public Protocol getUpProtocol()
	{
		return this.up_prot;
	}

	/** Gets the protocol below this one */
	public Protocol getDownProtocol()
	{
		return this.down_prot;
	}

	/** Sets the protocol above this one */
	public void setUpProtocol( final Protocol up_prot )
	{
		this.up_prot = up_prot;
	}

	/** Sets the protocol below this one */
	public void setDownProtocol( final Protocol down_prot )
	{
		this.down_prot = down_prot;
	}

	/** Sets the protocol stack instance */
	public void setProtocolStack( final ProtocolStack stack )
	{
		this.stack = stack;
	}

	/** Starts the up handler thread unless it has already been started */
	public void startUpHandler()
	{
		// A handler is created only when the property allows it and none exists yet, so calling
		// this twice starts a single thread.
		if ( this.up_thread && this.up_handler == null )
		{
			this.up_handler = new Handler( this.up_queue, this, Handler.UP );
			// A negative priority, -1 by default, means the thread keeps the priority it inherits.
			if ( this.up_thread_prio >= 0 )
			{
				try
				{
					this.up_handler.setPriority( this.up_thread_prio );
				}
				catch ( Throwable t )
				{
					// A rejected priority is only logged and the thread is still started.
					_logger.error( "startUpHandler(): priority " + this.up_thread_prio + " could not be set for thread: ", t );
				}
			}
			this.up_handler.start();
		}
	}

	/** Starts the down handler thread unless it has already been started */
	public void startDownHandler()
	{
		if ( this.down_thread && this.down_handler == null )
		{
			this.down_handler = new Handler( this.down_queue, this, Handler.DOWN );
			if ( this.down_thread_prio >= 0 )
			{
				try
				{
					this.down_handler.setPriority( this.down_thread_prio );
				}
				catch ( Throwable t )
				{
					_logger.error( "startDownHandler(): priority " + this.down_thread_prio + " could not be set for thread: ", t );
				}
			}
			this.down_handler.start();
		}
	}

	/**
	 * Internal method to stop the associated threads. Closes the queues
	 * and waits for the handler threads to terminate.
	 */
	public void stopInternal()
	{
		/*--------------------------------------------*/
		/* Stop the UP-handler */
		this.up_queue.close( false ); // should terminate up-handler

		if ( this.up_handler != null && this.up_handler.isAlive() )
		{
			try
			{
				this.up_handler.join( THREAD_JOIN_TIMEOUT );
			}
			catch ( Exception e )
			{}

			// Shutdown is escalated in steps: close the queue, wait up to 1000 ms, interrupt, then
			// wait another 1000 ms. In the worst case this takes about 2 s per handler.
			if ( this.up_handler.isAlive() ) // didn't terminate within 'timeout' ms
			{
				this.up_handler.interrupt(); // still alive ? let's interrupt it !

				try
				{
					this.up_handler.join( THREAD_JOIN_TIMEOUT );
				}
				catch ( Exception ex )
				{}

				if ( this.up_handler.isAlive() )
				{
					_logger.error( "stopInternal(): up_handler thread for " + getName() + " was interrupted (in order to be terminated), but is still alive" );
				}
			}
		}
		// The reference is cleared even when the thread is still alive, so a later start creates a
		// second thread next to it.
		this.up_handler = null;

		/*--------------------------------------------*/
		/* Stop the DOWN-handler */
		this.down_queue.close( false ); // should terminate down-handler

		if ( this.down_handler != null && this.down_handler.isAlive() )
		{
			try
			{
				this.down_handler.join( THREAD_JOIN_TIMEOUT );
			}
			catch ( Exception ex )
			{}

			if ( this.down_handler.isAlive() ) // didn't terminate within 'timeout' ms
			{
				this.down_handler.interrupt(); // still alive ? let's interrupt it !

				try
				{
					this.down_handler.join( THREAD_JOIN_TIMEOUT );
				}
				catch ( Exception ex )
				{}

				if ( this.down_handler.isAlive() )
				{
					_logger.error( "stopInternal(): down_handler thread for " + getName() + " was interrupted (in order to be terminated), but is is still alive" );
				}
			}
		}
		this.down_handler = null;
	}

	/**
	 * Receive the event sent from down (as seen from the
	 * point of view of the upper protocol above us).
	 * 
	 * @param evt the event to travel up
	 */
	protected void receiveUpEvent( final Event evt )
	{
		// With no handler thread, the event is processed on the caller's thread; otherwise it is
		// queued for the handler thread.
		if ( this.up_handler == null )
		{
			internalUp( evt );
			return;
		}

		try
		{
			this.up_queue.add( evt );
		}
		catch ( Exception e )
		{
			// When the add fails, for example on a closed queue, the event is dropped and only a
			// warning is logged.
			_logger.warn( "receiveUpEvent(): exception: ", e);
		}
	}

	/**
	 * Receive the event sent from up (as seen from the
	 * point of view of the lower protocol below us).
	 * 
	 * @param evt the event to travel down
	 */
	protected void receiveDownEvent( final Event evt )
	{
		if ( this.down_handler == null )
		{
			internalDown( evt );
			return;
		}
		try
		{
			this.down_queue.add( evt );
		}
		catch ( Exception e )
		{
			_logger.warn( "receiveDownEvent(): exception: ", e );
		}
	}

	/**
	 * Pass the event up to the upper protocol. If no
	 * upper protocol is available, an error is logged
	 * and the event is dropped
	 * 
	 * @param evt the event to pass UP
	 */
	public void passUp( final Event evt )
	{
		if ( this.up_prot != null )
		{
			this.up_prot.receiveUpEvent( evt );
		}
		else
		{
			_logger.error( "passUp(): no upper layer available" );
		}
	}

	/**
	 * Pass the event down to the lower protocol. If no
	 * lower protocol is available, an error is logged
	 * and the event is dropped
	 * 
	 * @param evt the event to pass DOWN
	 */
	public void passDown( final Event evt )
	{
		if ( this.down_prot != null )
		{
			this.down_prot.receiveDownEvent( evt );
		}
		else
		{
			_logger.error( "passDown(): no lower layer available" );
		}
	}

	/** Event processing, deep ping queries are passed straight up */
	final void internalUp( final Event evt )
	{
		switch (evt.getType())
		{
			// DEEP_PING going up bypasses up(), so subclasses never see it on the way up.
			case Event.DEEP_PING:
				passUp( evt );
				break;

				default:
					up(evt);
					break;
		}

	}

	/** Event processing, can be override by subclasses to add events */
	public void up( final Event evt )
	{
		passUp( evt );
	}

	/** Event processing, deep ping queries are checked here and then forwarded */
	final void internalDown( final Event evt )
	{
		switch (evt.getType())
		{
			case Event.DEEP_PING:
				try
				{
					deepPing();
				}
				catch( DeepPingException dpe )
				{
					// Each failing layer adds "name[message]" to a shared StringBuffer in the
					// event's argument, separated by commas. For example, two failures give
					// "A[x],B[y]".
					String msg = getName()+"["+dpe.getMessage()+"]";
					_logger.error( msg );
					
					// The event's argument must be a StringBuffer or null; anything else causes a
					// ClassCastException here.
					StringBuffer buf = (StringBuffer)evt.getArg();
					if( null == buf )
					{
						buf = new StringBuffer();
						evt.setArg( buf );
					}
					else
					{
						msg = ","+msg;
					}
					buf.append( msg );
				}
				
				// The bottom protocol turns the query around, so the event travels back up to the
				// stack.
				if( null != this.down_prot )
				{
					passDown( evt );
				}
				else
				{
					passUp( evt );
				}
				
				break;

				default:
					down(evt);
					break;
		}

	}

	/** Event processing, can be override by subclasses to add events */
	public void down( final Event evt )
	{
		passDown( evt );
	}
	
	/**
	 * Subclasses override this to report health by throwing; the default never fails.
	 */
	protected void deepPing()
	throws DeepPingException
	{}

	/** Returns the name of this protocol */
	public String toString()
	{
		return getName();
	}
}
