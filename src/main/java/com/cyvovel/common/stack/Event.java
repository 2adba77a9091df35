package com.cyvovel.common.stack;

import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;

/**
 * An Event located on the event queues of the stack.
 */
public class Event implements Comparable {
	private static Logger _logger = LogManager.getLogger(Event.class);
	
	// default prio of events
	public static final int DEFAULT_PRIO = 256;
	
	// specify this event to intercept on any event
	public static final int ANY = 0;
	// specify this event to send/receive data
	public static final int MSG = 1;
	// specify this event to connect
	public static final int CONNECT = 2;
	// this event is used to indicate that we have been connected
	public static final int CONNECT_OK = 3;
	// specify this to disconnect
	public static final int DISCONNECT = 4;
	// specify this to indicate disconnection is ok
	public static final int DISCONNECT_OK = 5;
	// request for the local address
	public static final int GET_LOCAL_ADDRESS = 6;
	// this event is used to indicate that we will pass configuration data
	public static final int CONFIG = 7;
	// this event is used to exit the stack
	public static final int EXIT = 8;

	// this is a composit event up the stack to receive/read 0..n messages
	public static final int GET_MSGS = 30;

	// this event is used when configuration is ok
	public static final int CONFIG_OK = 59;
	// this event is used to indicate that configuration was not a success
	public static final int CONFIG_FAILED = 60;
	// this event is used to indicate connection lost
	public static final int CONNECTION_LOST = 61;
	// this event is used to indicate connection failed
	public static final int CONNECT_FAILED = 62;
	// this event is used to indicate that we want to reconnect
	public static final int RECONNECT = 63;
	// this event is used to indicate that re reconnect went ok
	public static final int RECONNECT_OK = 64;
	// this event is used to indicate that re reconnect went NOT ok
	public static final int RECONNECT_FAILED = 65;
	// this event is used to indicate that client has not been configured
	public static final int NOT_CONFIGURED = 66;
	// this event is used to indicate that client has not been connected
	public static final int NOT_CONNECTED = 67;
	// deep ping event
	public static final int DEEP_PING = 68;
	

	// all user defined events shall start from here...
	public static final int USER_DEFINED = 1000;	
	
	
	// current event type
	private int _type = ANY;
	// current argument
	private Object _arg = null;
	// prio of current event, used w/ PriorityQueue
	private int _prio = DEFAULT_PRIO;
	// the time when we were stamped
	private long _age = 0;
	
	
	/**
	 * Constructs an <tt>Event</tt> instance with the given event type and 
	 * no argument.
	 */
	public Event(int type) {
		
		// Every constructor ends in the three-argument one, so an event built without a prio gets
		// DEFAULT_PRIO (256).
		this(type, null, DEFAULT_PRIO);		
	}

	
	/**
	 * Constructs an <tt>Event</tt> instance with the given event type and 
	 * the specified argument.
	 */
	public Event(int type, Object arg) {
		
		this(type, arg, DEFAULT_PRIO);
		
	}

	
	/**
	 * Constructs an <tt>Event</tt> instance with the given event type, 
	 * argument and priority.
	 */
	public Event(int type, Object arg, int prio) {
		
		_type = type;
		_arg = arg;
		_prio = prio;
		
	}
	

	/**
	 * Records the current time as the stamp of this event.
	 */
	void stamp() {
		// Called by PriorityQueue.add just before insertion; compareTo uses this time to order
		// events of equal prio.
		_age = System.currentTimeMillis();
	}

	/**
	 * Returns the time this event was stamped.
	 */
	public long getAge() {
		return _age;
	}
	
    /**
	 * Return the type of this event.
     * 
     * @return The type.
     */
    public int getType() {
    	
    	return _type;
    	
    }

    
    /**
     * Sets the type of this event.
     * 
     * @param type The type.
     */
    public void setType(int type) {
    	
    	_type = type;
    	
    }
    
    
    /**
	 * Return the argument of this event or null if none.
     * 
     * @return The argument.
     */
    public Object getArg() {
    	
    	return _arg;
    	
    }

    
    /**
     * Sets the argument of this event.
     * 
     * @param arg The event argument.
     */
    public void setArg(Object arg) {
    	
    	_arg = arg;
    	
    }
    
    
    /**
	 * Return the priority of this event
     * 
     * @return The pririty.
     */
    public int getPrio() {
    	
    	return _prio;
    	
    }

    
    /**
     * Sets the priority of this event.
     * 
     * @param prio The event priority.
     */
    public void setPrio(int prio) {
    	
    	_prio = prio;
    	
    }
    

    /**
     * Return a string representation of the given type.
     * 
     * @param t The type.
     * @return The string representation of the type.
     */
    public static String type2String(int t) {
    	
    	// ANY and GET_MSGS have no case and print as "UNDEFINED", as does every user type above
    	// USER_DEFINED.
    	switch (t) {

    	case MSG:
    		return "MSG";
    	case CONNECT:
    		return "CONNECT";
    	case CONNECT_OK:
    		return "CONNECT_OK";
    	case DISCONNECT:
    		return "DISCONNECT";
    	case DISCONNECT_OK:
    		return "DISCONNECT_OK";
    	case GET_LOCAL_ADDRESS:
    		return "GET_LOCAL_ADDRESS";
    	case CONFIG:
    		return "CONFIG";
    	case EXIT:
    		return "EXIT";
    	case CONFIG_OK:
    		return "CONFIG_OK";
    	case CONFIG_FAILED:
    		return "CONFIG_FAILED";
    	case CONNECTION_LOST:
    		return "CONNECTION_LOST";
    	case CONNECT_FAILED:
    		return "CONNECT_FAILED";
    	case RECONNECT:
    		return "RECONNECT";
    	case RECONNECT_OK:
    		return "RECONNECT_OK";
    	case RECONNECT_FAILED:
    		return "RECONNECT_FAILED";
    	case NOT_CONFIGURED:
    		return "NOT_CONFIGURED";
    	case NOT_CONNECTED:
    		return "NOT_CONNECTED";
    	case DEEP_PING:
    		return "DEEP_PING";
    	case USER_DEFINED:
    		return "USER_DEFINED";
    	default:
    		return "UNDEFINED";
    		
    	}
    	
    }
    
    
    /**
	 * Pretty print the contents of this event.
     * 
     * @return The string representation. 
     */
    public String toString() {

    	StringBuffer ret = new StringBuffer();
    	
    	ret.append(
    			"Event[" +
    			"type=" + type2String(_type) + ", " +
    			"arg=" + _arg + ", " + "prio=" + _prio + "]");
    	
    	return ret.toString();
    	
    }


    /**
	 * Return a negative integer, zero, or a positive integer as this object is
	 * less than, equal to, or greater than the specified object. The handler
	 * uses this to prioritize events and the definition of prio is:<br>
	 * <ul>
	 * <li>less than 0 => less prio</li>
	 * <li>0 => equal</li>
	 * <li>greater than 0 => more prio</li>
	 * </ul>
     * 
     * @return The relation value.
     */
	public int compareTo(Object o) {
		int prio = DEFAULT_PRIO;
		int res = 0;
		
		if (o instanceof Event) {
			prio = ((Event)o).getPrio();
			long age = ((Event)o).getAge();
			// Higher prio compares greater. Example: prio 300 against 256 gives 44, so the 300
			// event ranks higher.
			res = getPrio() - prio;
			// Only the sign of the age difference is used below, so a long difference never gets
			// cast down to int.
			age = getAge() - age;
			
			if (_logger.isDebugEnabled()) {
				_logger.debug("Diff: prio = " + res + ", age = " + age);
			}
			
			// favor newest elements if same prio
			if (0 == res && age < 0) {
				res = -1;
			} else if (0 == res && age > 0) {
				res = 1;
			}
		} else {
			// A non-Event compares as equal (0) rather than throwing.
			_logger.warn("Not a comparable object of type Event!");
		}

		// With equal prio and equal stamp the result is 0, so order between such events is not
		// fixed.
		return res;
	}
    
}
