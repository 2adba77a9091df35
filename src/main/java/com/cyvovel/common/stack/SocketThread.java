package com.cyvovel.common.stack;

import java.io.IOException;
import java.net.Socket;

import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;

/**
 * Thread connecting to one of a list of hosts, retrying
 * with a delay, and reporting the result to a callback.
 */
public class SocketThread
extends Thread
{
    /** The logging instance */
    private static Logger _logger =
        LogManager.getLogger( SocketThread.class.getName() );
        
    /**
     * Interface which outlines the necessary callback methods
     */
    public interface AsyncHandler
    {
        void connected( final Socket sock );
        void failedToConnect( final String reason );
    }

    /** Counter used to name the created threads */
    private static int count = 0;
    
    /** The last exception thrown if connect fails */
    protected IOException _exception = null;
    
    /** The socket to instansiate */
    protected Socket _socket = null;
    
    /** The host(s) to attempt a connection to */
    protected String[] _hosts = null;

    /** The port to connect to */
    protected int _port = 0;
    
    /** Number of times to retry connection */
    protected int _connectionRetries = 0;
    
    /** The amount of time in ms to wait before retrying to reconnect */
    protected long _connectionRetryDelay = 5000; // 5 sec default

    /** The client instance to callback */
    protected AsyncHandler _client = null;

    /** The currently active host */
    protected int _currentHostIndex = -1;
    
    /** The flag monitoring whether we continue to connect */
    private volatile boolean _keepTrying;
    
    /**
     * Creates the thread and starts connecting.
     */
    public SocketThread ( final AsyncHandler client,
                          final String[] hosts,
                          final int port, 
                          final int connectionRetries, 
                          final long connectionRetryDelay )
    {
        // The static counter is not synchronized, so threads created concurrently can get the same
        // name.
        super( "SocketThread-" + SocketThread.count++ );
        
        this._client = client;
        this._hosts = hosts;
        this._port = port;
        this._connectionRetries = connectionRetries;
        this._connectionRetryDelay = connectionRetryDelay;
        
        // The constructor starts the thread itself, so the callbacks may run before the caller
        // holds the reference.
        start();
    }

    /**
     * Gets the current socket instance. Only has a value if
     * a connect was successful, null otherwise.
     */
    public Socket getSocket()
    throws Throwable
    {
    	return this._socket;
    }

    /**
     * Gets the host of the current attempt, null before the first one.
     */
    public String getCurrentHost()
    {
        return ( -1 == this._currentHostIndex ) ? null : this._hosts[ this._currentHostIndex ];
    }

    /**
     * method to ask thread to stop trying to connect
     */
    public void stopTrying()
    {
        this._keepTrying = false;
    }
 
    /**
     * Connects to the hosts in turn until one succeeds or
     * the retries are used up.
     */
    public void run()
    {
        int retryCount = this._connectionRetries;
        this._keepTrying = true;

        while( true )  // Loop to connect to alternate hosts
        {
           // The hosts are cycled round-robin, starting at index 0; an empty array throws here.
           this._currentHostIndex++;          
           
           if( this._currentHostIndex == this._hosts.length )
           {
               this._currentHostIndex = 0;
           }
           
           String host = this._hosts[ this._currentHostIndex ];
            
           try
           {
               this._socket = new Socket( host, this._port );
               _logger.debug( "Connected to host '" + host + ":" + this._port + "'!" );
               // connected() runs on this thread, so a slow callback delays the end of the thread.
               this._client.connected( this._socket );
               return; // Successful
           }
           catch( IOException e )
           {
             this._exception = e;
             
             _logger.warn( "Connection failed for host '" + host + ":" + this._port
                          + "', will try again in " + this._connectionRetryDelay + " ms!"
                          + "\n\tReason: " + e.getMessage() );
                          
             try
             {
               // The delay comes after every failure, even the last one, before failure is
               // reported.
               sleep( this._connectionRetryDelay );
             }
             catch( InterruptedException e1 )
             {
               // We're in a shutdown scenario, get out!
               _logger.debug( "Reconnect delay was interrupted!" );
               return;
             }

             // A negative retry count never reaches 0, so the thread retries forever; 0 behaves
             // the same way, because the first decrement makes it -1.
             if( -1 < retryCount )
             {
               retryCount--;
             }
             
             if( _logger.isDebugEnabled() ) 
                 _logger.debug( "Retry counter (connecting): " + retryCount );
             
             // The flag is checked only after a failed attempt and its sleep. A stop request is
             // therefore noticed up to one delay late, and ends the thread without calling
             // failedToConnect.
             if( !this._keepTrying || 0 == retryCount )
             {
                 if( this._keepTrying )
                 {
                   StringBuffer msg = new StringBuffer();
                   msg.append( "Failed to connect to any host on port " );
                   msg.append( _port );
                   msg.append( ". Tried [" );
                   
                   for( int i = 0; i < _hosts.length; i++ )
                   {
                       if( i != 0 )
                       {
                           msg.append( "," );
                       }
                       msg.append( _hosts[ i ] );
                   }
                   msg.append( "]. Reason: " );
                   msg.append( _exception.getMessage() );
            
                   _logger.error( msg );
                   this._client.failedToConnect( this._exception.getMessage() );
                 }
                 return;
             }
           }
        }
    }
}
