package com.cyvovel.common.stack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;
import java.util.Properties;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;

import com.cyvovel.common.om.DeepPingException;

public class ProtocolStackTest
{
	private static final String PREFIX = "com.cyvovel.common.stack.TCPClient.";
	private ServerSocket server;
	private ProtocolStack stack;

	@After
	public void tearDown() throws IOException
	{
		if( null != stack )
			stack.stop();
		if( null != server )
			server.close();
	}

	/** A peer on 127.0.0.1 that echoes what it reads, or closes each connection at once */
	private int peer( final boolean echo ) throws IOException
	{
		server = new ServerSocket( 0, 5, InetAddress.getByName( "127.0.0.1" ) );
		Thread thread = new Thread() {
			public void run()
			{
				try {
					while( true ) {
						Socket socket = server.accept();
						InputStream in = socket.getInputStream();
						int ch;
						while( echo && -1 != ( ch = in.read() ) ) {
							socket.getOutputStream().write( ch );
						}
						socket.close();
					}
				} catch( IOException e ) {
				}
			}
		};
		thread.setDaemon( true );
		thread.start();
		return server.getLocalPort();
	}

	private static Properties config( int port )
	{
		Properties props = new Properties();
		props.setProperty( PREFIX + "Host", "127.0.0.1" );
		props.setProperty( PREFIX + "Port", String.valueOf( port ) );
		props.setProperty( PREFIX + "ReadBufferSize", "4" );
		return props;
	}

	private static SmartBuffer frame( String text )
	{
		byte[] bytes = ( "\u0002" + text + "\u0003" ).getBytes();
		SmartBuffer buffer = new SmartBuffer( bytes.length );
		buffer.write( bytes );
		return buffer;
	}

	private static String text( Object received )
	{
		SmartBuffer buffer = ( (SmartBuffer) received ).pullUp();
		return new String( Arrays.copyOfRange( buffer.getBuffer(), 1, buffer.length() - 1 ) );
	}

	private Event expect( int type ) throws InterruptedException
	{
		Event event = stack.waitForEvent( type, 10000 );
		assertEquals( Event.type2String( type ), null == event ? null : Event.type2String( event.getType() ) );
		return event;
	}

	@Test
	public void configuresConnectsEchoesAndDisconnects() throws Exception
	{
		final LinkedBlockingQueue events = new LinkedBlockingQueue();
		ProtocolStack stack = new ProtocolStack( new Receiver() {
			public void eventHandler( Event event )
			{
				events.add( event );
			}
		} );
		this.stack = stack;
		stack.pushProtocol( new TCPClient() );
		stack.start();

		stack.down( new Event( Event.CONFIG, config( peer( true ) ) ) );
		assertEquals( Event.CONFIG_OK, ( (Event) events.poll( 10, TimeUnit.SECONDS ) ).getType() );
		stack.down( new Event( Event.CONNECT ) );
		assertEquals( Event.CONNECT_OK, ( (Event) events.poll( 10, TimeUnit.SECONDS ) ).getType() );

		stack.send( frame( "hi" ) );
		Event event = (Event) events.poll( 10, TimeUnit.SECONDS );
		assertEquals( Event.MSG, event.getType() );
		assertEquals( "hi", text( event.getArg() ) );
		stack.send( frame( "hello, longer than four" ) );
		event = (Event) events.poll( 10, TimeUnit.SECONDS );
		assertEquals( "hello, longer than four", text( event.getArg() ) );

		stack.down( new Event( Event.DISCONNECT ) );
		assertEquals( Event.DISCONNECT_OK, ( (Event) events.poll( 10, TimeUnit.SECONDS ) ).getType() );
	}

	@Test
	public void runsOnThePriorityQueueAndWithoutAReceiver() throws Exception
	{
		stack = new ProtocolStack();
		TCPClient client = new TCPClient();
		Properties props = new Properties();
		props.setProperty( "queue_impl", "com.cyvovel.common.stack.PriorityQueue" );
		client.setProperties( props );
		stack.pushProtocol( client );
		stack.start();

		stack.down( new Event( Event.CONFIG, config( peer( true ) ) ) );
		stack.down( new Event( Event.CONNECT ) );
		assertEquals( Event.CONFIG_OK, stack.waitForEvent( Event.ANY ).getType() );
		expect( Event.CONNECT_OK );
		stack.send( frame( "ping" ) );
		assertEquals( "ping", text( stack.receive( 10000 ) ) );
		assertNull( stack.receive( 50 ) );
		assertNull( stack.waitForEvent( Event.CONNECTION_LOST, 50 ) );
	}

	@Test
	public void reportsConfigAndConnectionFailures() throws Exception
	{
		stack = new ProtocolStack();
		stack.pushProtocol( new TCPClient() );
		stack.start();

		stack.send( frame( "lost" ) );
		expect( Event.NOT_CONNECTED );

		Properties props = config( 1 );
		props.remove( PREFIX + "Port" );
		stack.down( new Event( Event.CONFIG, props ) );
		expect( Event.CONFIG_FAILED );

		int port = peer( false );
		server.close();
		props = config( port );
		props.setProperty( PREFIX + "ConnectionRetries", "1" );
		props.setProperty( PREFIX + "ConnectionRetryDelay", "10" );
		stack.down( new Event( Event.CONFIG, props ) );
		expect( Event.CONFIG_OK );
		stack.down( new Event( Event.CONNECT ) );
		expect( Event.CONNECT_FAILED );
	}

	@Test
	public void reportsAPeerThatCloses() throws Exception
	{
		stack = new ProtocolStack();
		stack.pushProtocol( new TCPClient() );
		stack.start();

		Properties props = config( peer( false ) );
		props.setProperty( PREFIX + "ReconnectOnEOS", "false" );
		stack.down( new Event( Event.CONFIG, props ) );
		stack.down( new Event( Event.CONNECT ) );
		expect( Event.CONNECTION_LOST );
	}

	@Test
	public void buffersKeepToTheirWrittenBytes()
	{
		SmartBuffer buffer = new SmartBuffer( 2 );
		buffer.write( (byte) 7 );
		assertEquals( 7, buffer.read() );
		try {
			buffer.read();
			fail();
		} catch( ArrayIndexOutOfBoundsException expected ) {
		}
		assertEquals( 0, buffer.pullUp().length() );
		try {
			buffer.writePtr( 1 );
			fail();
		} catch( ArrayIndexOutOfBoundsException expected ) {
		}
	}

	/** A layer whose deep ping fails with the given message */
	static class Sick extends Protocol
	{
		private String name;
		private String reason;

		Sick( String name, String reason )
		{
			this.name = name;
			this.reason = reason;
		}

		public String getName()
		{
			return name;
		}

		protected void deepPing() throws DeepPingException
		{
			throw new DeepPingException( reason );
		}
	}

	@Test
	public void deepPingCollectsEachFailingLayer() throws Exception
	{
		stack = new ProtocolStack();
		stack.pushProtocol( new Sick( "A", "x" ) );
		stack.pushProtocol( new Sick( "B", "y" ) );
		stack.start();

		stack.down( new Event( Event.DEEP_PING ) );
		assertEquals( "A[x],B[y]", expect( Event.DEEP_PING ).getArg().toString() );
	}
}
