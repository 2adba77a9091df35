package com.cyvovel.common.stack;

import java.io.BufferedInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.util.Properties;

import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;

/**
 * <p>
 * This class implements a simple framing protocol over TCP.
 * Incoming data is split into messages by a Parser; the default Parser
 * starts a message on <code>0x02</code> and ends it on <code>0x03</code> or <code>0x10</code>.
 * </p>
 * <p>
 * <table border="1" cellpadding="0" cellspacing="0">
 *   <tr>
 *     <th>Method</th>
 *     <th>Description</th>
 *   </tr>
 *   <tr>
 *     <td>connect</td>
 *     <td>Connect to a server</td>
 *   </tr>
 *   <tr>
 *     <td>disconnect</td>
 *     <td>Disconnect from a server</td>
 *   </tr>
 *   <tr>
 *     <td>configure</td>
 *     <td>Configures the protocol implementation</td>
 *   </tr>
 * </table>
 * </p>
 * <p>
 * The following parameters is used to configure:
 * </p>
 * <p>
 * <table border="0" cellpadding="0" cellspacing="0">
 *   <tr>
 *     <td width="100">Host</td>
 *     <td>-&nbsp;</td>
 *     <td>Comma separated destination addresses of the remote server</td>
 *   </tr>
 *   <tr>
 *     <td width="100">Port</td>
 *     <td>-&nbsp;</td>
 *     <td>Destination port of the remote server</td>
 *   </tr>
 *   <tr>
 *     <td width="100">ConnectionTimeout</td>
 *     <td>-&nbsp;</td>
 *     <td>Connect timeout [<code>0</code>]</td>
 *   </tr>
 *   <tr>
 *     <td width="100">ConnectionRetries</td>
 *     <td>-&nbsp;</td>
 *     <td>Number of retries to do [<code>0</code>]</td>
 *   </tr>
 *   <tr>
 *     <td width="100">ConnectionRetryDelay</td>
 *     <td>-&nbsp;</td>
 *     <td>Delay between retries [<code>5000</code> ms]</td>
 *   </tr>
 *   <tr>
 *     <td width="100">ReadBufferSize</td>
 *     <td>-&nbsp;</td>
 *     <td>Read buffer size [<code>1024</code> bytes]</td>
 *   </tr>
 *   <tr>
 *     <td width="100">ReconnectOnEOS</td>
 *     <td>-&nbsp;</td>
 *     <td>Reconnect even if connection is closed [<code>true</code>]</td>
 *   </tr>
 * </table>
 * </p>
 *
 * This driver has been deprecated! Use com.cyvovel.base.connector.TCPDriver instead.
 */
public class TCPClient extends Protocol implements SocketThread.AsyncHandler, Runnable
{
  static class DefaultParser implements Parser
  {
    public int test(byte aData)
    {
      switch (aData)
      {
      case 0x02:
        return STX;
      case 0x10:
      case 0x03:
        return ETX;
      default:
        return UNDEFINED;
      }
    }
  }

  /**
   * One logger is shared by every instance, so log lines from several clients are told apart only
   * by host, port and thread name.
   */
  private static Logger _logger =
    LogManager.getLogger(TCPClient.class.getName());

  /**
   * Every configuration key is the fully qualified class name plus a dot, for example
   * "com.cyvovel.common.stack.TCPClient.Port".
   */
  private static String _propsPrefix = TCPClient.class.getName() + ".";

  /**
   * Shared by all instances and only ever incremented, so each receive thread gets its own name
   * suffix for the life of the JVM.
   */
  private static int _receiveThreadCount = 0;

  /**
   * Thread that establishes the connection
   */
  protected SocketThread _socketThread = null;

  /**
   * Socket from SocketThread
   */
  protected Socket _socket = null;

  /**
   * Configured
   */
  protected boolean _configured = false;

  /**
   * Receiving thread
   */
  protected Thread _receiverThread = null;

  /**
   * Parses data into messages
   */
  protected Parser _parser = null;

  /**
   * Filled from the comma separated Host property, so "a,b" gives two entries; a value with no
   * comma gives one.
   */
  protected String[] _hosts = null;

  /* Last known good host */
  protected String _host = null;

  protected int _port = -1;

  /**
   * Starts at -1; nothing in this class reads or changes it.
   */
  protected int _currentHostIndex = -1;

  protected long _connectionTimeout = 0;

  protected int  _connectionRetries = 0;

  protected long _connectionRetryDelay = 5000;

  protected int _readBufferSize = 1024;

  /**
   * Cleared by stopThreads so the receive loop ends after the socket is closed.
   */
  protected boolean _continue = true;

  /**
   * The protocol is reconnecting
   */
  protected boolean _reconnecting = false;

  /**
   * When true, end of stream or a read error triggers reconnect(); when false, the connection is
   * dropped and only a lost event is passed up.
   */
  protected boolean _reconnectOnEOS = true;

  /**
   * Construct a new TCPClient instance using the default parser
   */
  public TCPClient()
  {
    this(new DefaultParser());
  }

  /**
   * Construct a new TCPClient instance
   *
   * @param aParser parser used to split incoming data into messages
   */
  public TCPClient(Parser aParser)
  {
    _logger.warn("This driver has been deprecated! Use com.cyvovel.base.connector.TCPDriver instead!!!");
    _parser = aParser;
  }

  /**
   * Get the name of this protocol
   *
   * @return a descriptive name
   */
  public String getName()
  {
    return "TCP Client";
  }

  /**
   * Called during startup of the stack; nothing to do here.
   */
  public void startUpHandler()
  {
  }

  /**
   * Start the protocol; the connection is made on a connect event
   */
  public void start() throws Exception
  {
    _logger.debug("start() called!");
  }

  /**
   * Stop the connection to the server
   */
  public void stop()
  {
    _logger.debug("stop() called!");

    _reconnecting = false;

    if(_socketThread != null)
    {
      _socketThread.stopTrying();
    }
    disconnect();
  }

  /**
   * Handle an event going down the stack; data events are sent to the server
   *
   * @param aEvent the event
   */
  public void down(Event aEvent)
  {
    if (_logger.isDebugEnabled())
    {
      _logger.debug("down( " + aEvent + " ) called!");
    }

    // A MSG event carries data; every other type goes to handleDownEvent.
    if (Event.MSG == aEvent.getType())
    {
      // The receive thread exists only between connected() and stopThreads(), so it serves as the
      // connected flag.
      if (null == _receiverThread)
      {
        /*
         * Not connected
         */
        _logger.warn("Tried to send a message when not connected, message discarded!");
        passUp(new Event(Event.NOT_CONNECTED));

      }
      else
      {
        SmartBuffer msg = (SmartBuffer) aEvent.getArg();

        try
        {
          DataOutputStream out = new DataOutputStream(_socket.getOutputStream());

          byte buffer[] = msg.getBuffer();
          if (null != buffer)
          {
            // Only the unread part of the buffer is sent, starting at readPtr() for length()
            // bytes.
            out.write(buffer, msg.readPtr(), msg.length());
            out.flush();
          }

          if (_logger.isDebugEnabled())
          {
            _logger.debug("Message sent!\n" + msg.hexDump());
          }
        }
        catch (IOException e1)
        {
         _logger.error("Connection lost!", e1);
         // A write failure is treated as a broken connection and restarts it.
         reconnect();
        }
      }
    }
    else
    {
      handleDownEvent(aEvent);
    }
  }

  /**
   * Handle all non data events going down the stack
   *
   * @param aEvent the event
   */
  private void handleDownEvent(Event aEvent)
  {
    if (_logger.isDebugEnabled())
    {
      _logger.debug("handleDownEvent( " + Event.type2String(aEvent.getType()) + " ) called!");
    }

    switch (aEvent.getType())
    {
      case Event.CONFIG :

        _logger.debug("Configure...");
        // Configuring again clears the exit flag, so a stack that was told to exit can reconnect
        // after a new configuration.
        _exiting = false;

        PropsUtil props = new PropsUtil((Properties) aEvent.getArg());

        try
        {
          /* String are obligatory */
          _hosts = props.getValue(_propsPrefix + "Host").split(",");
          _port = props.getInt(_propsPrefix + "Port");
        } catch(Exception e) {

          _logger.error("Mandatory property missing or invalid!\n\t" +
              e.getMessage());
          passUp(new Event(Event.CONFIG_FAILED,getName() + ": "+e.getMessage()));
          // Returning here leaves _configured unchanged, so a later connect is refused if no
          // earlier configuration succeeded.
          return;
        }

        try
        {
          /* These should be ignored, but complain */
          _connectionTimeout = props.getLong(_propsPrefix + "ConnectionTimeout",0);
          // Properties are read in order. If one fails, those read before it keep their new
          // values, and those after it keep their previous values.
          _connectionRetries = props.getInt(_propsPrefix + "ConnectionRetries",0);
          _connectionRetryDelay = props.getLong(_propsPrefix + "ConnectionRetryDelay",5000);
          _readBufferSize = props.getInt(_propsPrefix + "ReadBufferSize",1024);
          _reconnectOnEOS = props.getBoolean(_propsPrefix + "ReconnectOnEOS",true);
        } catch (NumberFormatException nfe) {
          _logger.warn("Optional property is not valid!",nfe);
          passUp(new Event(Event.CONFIG_FAILED,getName() + ": " + nfe.getMessage()));
        }

        // A bad optional property is reported but does not block configuration.
        _configured = true;
        passUp(new Event(Event.CONFIG_OK));
        break;

      case Event.CONNECT :
        _logger.debug("Connecting...");
        if (!_configured)
        {
          _logger.warn("Not configured, connect failed!");
          passUp(new Event(Event.CONNECT_FAILED));
          break;
        }

        _continue = true;
        // A socket thread is created only if none exists. stopThreads sets it back to null, so
        // every reconnect gets a fresh thread.
        if(null == _socketThread)
        {
          _socketThread = new SocketThread(this,_hosts,_port,_connectionRetries,_connectionRetryDelay);
        }
        break;

      case Event.DISCONNECT :
        _logger.debug("Disconnecting...");
        disconnect();
        break;

      case Event.GET_LOCAL_ADDRESS :
        break;

      case Event.EXIT :
        _exiting = true;
        break;

      case Event.RECONNECT :
        _logger.warn("Reconnecting...");
        reconnect();
        break;

      default :
        _logger.warn("Unhandled event received!");
    }
  }

  /**
   * Called when the socket thread has connected; starts the receiving thread
   *
   * @param aHandle the connected socket
   */
  public void connected(Socket aHandle)
  {
    // Records the host that actually accepted the connection, which may be any entry in the Host
    // list. This runs on the socket thread, which may call back before _socketThread is assigned.
    _host = ((SocketThread) Thread.currentThread()).getCurrentHost();
    _logger.info("Connected to '" + _host + ":" + _port +"'!");
    _socket = aHandle;

    /*
     * Create receiving thread
     */
    String threadName = "TCPClient-ReceiveThread-" + _receiveThreadCount++;
    _receiverThread = new Thread(this, threadName);
    _receiverThread.start();
  }

  public void run()
  {
    /*
     * Enter equivalent of select loop
     */
    _logger.debug("Receiving thread started!");

    BufferedInputStream in = null;

    try
    {
      in = new BufferedInputStream(_socket.getInputStream());
    }
    catch (IOException e2)
    {
      _logger.error("Not even this was successful!", e2);
      return;
    }

    // After a reconnect, the reconnected event is passed up instead of the plain connected event.
    // The flag is cleared so the next connect reports normally.
    if (_reconnecting)
    {
      _reconnecting = false;
      passUp(new Event(Event.RECONNECT_OK));
    }
    else
    {
      passUp(new Event(Event.CONNECT_OK));
    }

    while (_continue)
    {
      try
      {
        int ch;

        /*
         * Find start byte
         */
        do
        {
          // Bytes before a start byte are read and thrown away.
          if (-1 == (ch = in.read()))
          {
            _logger.warn("Peer is shutting down '" + _host + ":" + _port + "'");

            if(_reconnectOnEOS)
            {
              reconnect();
            }
            else
            {
              connectionLost();
            }
            return;
          }
        } while (Parser.STX != _parser.test((byte) ch));

        /*
         * Read message until stop byte
         */
        SmartBuffer res = new SmartBuffer(_readBufferSize);
        SmartBuffer buffer = res;
        // The start byte is kept as the first byte of the message.
        buffer.write((byte) ch);

        do
        {
          if (-1 == (ch = in.read()))
          {
            _logger.warn("Peer is shutting down '" + _host + ":" + _port + "'");
            if(_reconnectOnEOS)
            {
              reconnect();
            }
            else
            {
              connectionLost();
            }
            return;
          }

          try
          {
            // The stop byte is also written, so a delivered message includes both framing bytes.
            buffer.write((byte) ch);
          }
          catch (Exception e)
          {
            if (_logger.isDebugEnabled())
            {
              _logger.debug("Chaining messages!");
            }

            // A full buffer is not grown. A new buffer of the same size is chained on, and the byte
            // that did not fit is written there.
            buffer.next(new SmartBuffer(_readBufferSize));
            buffer = buffer.next();
            buffer.write((byte) ch);
          }
        } while (Parser.ETX != _parser.test((byte) ch));

        if (_logger.isDebugEnabled())
        {
          _logger.debug("Message received!\n" + res.hexDump());
        }

        passUp(new Event(Event.MSG, res));
      }
      catch (IOException e)
      {
        if(_reconnectOnEOS)
        {
          // When _continue is false, stopThreads closed the socket on purpose. The loop condition
          // then ends the thread without reconnecting.
          if(_continue)
          {
            _logger.error("Connection lost '" + _host + ":" + _port + "', reconnecting!",e);
            passUp(new Event(Event.CONNECTION_LOST));
            reconnect();
            return;
          }
          else
          {
            _logger.info("Disconnecting from host '" + _host + ":" + _port + "'!");
          }
        }
        else
        {
          _logger.error("Connection lost '" + _host + ":" + _port + "': " + e);
          connectionLost();
          return;
        }
      }
    }
    _logger.debug("Receiving thread exiting!");
  }

  /**
   * Stop threads and close socket
   *
   * @return true if a socket was open or a thread was still running
   */
  private boolean stopThreads()
  {
    boolean state = false;
    // Cleared before the socket is closed, so the receive thread sees its read error as a
    // requested shutdown.
    _continue = false;

    if (null != _socket)
    {
      state = true;
      try
      {
        // Closing the socket unblocks the receive thread's read, which lets the join below finish.
        _socket.close();
      }
      catch (IOException e)
      {
        _logger.warn("Failed to close socket!", e);
      }
    }

    /* Wait for socket reading thread */
    if ((_receiverThread != null) && (_receiverThread != Thread.currentThread()) && _receiverThread.isAlive())
    {
      state = true;
      try
      {
        // Waits at most 60 seconds, so a stuck reader cannot block shutdown forever.
        _receiverThread.join(60000);
      }
      catch (InterruptedException e1)
      {
        _logger.warn("Interrupted while waiting for receiver thread", e1);
      }
    }

    if ((_socketThread != null) && (_socketThread != Thread.currentThread()) && _socketThread.isAlive())
    {
      state = true;
      _socketThread.stopTrying();

      try
      {
        _socketThread.join(60000);
      }
      catch (InterruptedException e)
      {
        _logger.warn("Interrupted while waiting for socket thread", e);
      }
    }

    _socketThread = null;
    _socket = null;
    _receiverThread = null;

    return state;
  }

  /**
   * Connection lost, signal event and ensure disconnected
   */
  private void connectionLost()
  {
    if (_logger.isDebugEnabled())
    {
      _logger.debug("Connection Lost. Disconnecting!");
    }

    // Passes the lost event up only if a socket or thread was really active, so repeated calls
    // report once.
    if (stopThreads())
    {
      /* If this happens we know we were connected */
      passUp(new Event(Event.CONNECTION_LOST));
    }
  }

  /**
   * Disconnect from server
   */
  protected void disconnect()
  {
    if (_logger.isDebugEnabled())
    {
      _logger.debug("Disconnecting!");
    }

    if (stopThreads())
    {
      /* If this happens we know we were connected */
      if (_reconnecting)
      {
        passUp(new Event(Event.CONNECTION_LOST));
      }
      else
      {
        passUp(new Event(Event.DISCONNECT_OK));
      }
    }
  }

  /**
   * Set by an EXIT event and cleared by a new configuration; while set, reconnects are skipped.
   */
  private boolean _exiting = false;
  protected void reconnect()
  {
    if(_exiting)
    {
      _logger.debug("Will not reconnect since we are exiting!");
      return;
    }

    // Must be set before the disconnect event so that disconnect() reports connection lost and the
    // next run() reports reconnected.
    _reconnecting = true;

    /*
     *  First disconnect
     */
    receiveDownEvent(new Event(Event.DISCONNECT));

    /*
     * Second connect
     */
    receiveDownEvent(new Event(Event.CONNECT));
  }

  public void failedToConnect(String reason)
  {
    // A failure during a reconnect gets its own event, and the flag is cleared so later attempts
    // start fresh.
    if (_reconnecting)
    {
      _reconnecting = false;
      passUp(new Event(Event.RECONNECT_FAILED, reason));
    }
    else
    {
      passUp(new Event(Event.CONNECT_FAILED, reason));
    }
  }
}
