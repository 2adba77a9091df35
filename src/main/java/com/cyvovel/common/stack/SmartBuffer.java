package com.cyvovel.common.stack;

/**
 * Byte buffer with read and write pointers that can be
 * chained to further buffers.
 */
public class SmartBuffer
{
	protected static int _defaultBufferSize = 64;
	protected DataBuffer _basePtr = null;
	protected int _readPtr = 0;
	protected int _writePtr = 0;
	protected SmartBuffer _next = null;

	public SmartBuffer()
	throws IllegalArgumentException
	{
		this( _defaultBufferSize );
	}

	public SmartBuffer( int bufferSize )
	throws IllegalArgumentException
	{
		super();

		if( 0 > bufferSize )
		{
			throw new IllegalArgumentException( "Invalid buffer size: " + bufferSize );
		}

		_basePtr = new DataBuffer( bufferSize );
	}

	public SmartBuffer( DataBuffer data )
	throws IllegalArgumentException
	{
		super();

		if( null == data )
		{
			throw new IllegalArgumentException( "The data buffer is a null pointer!" );
		}

		_basePtr = data;
	}

	public byte peek()
	{
		return _basePtr.data( _readPtr );
	}

	public byte peek( int i )
	{
		return _basePtr.data( i );
	}

	public byte read()
	throws ArrayIndexOutOfBoundsException
	{
		// Only written bytes are read; once _readPtr reaches _writePtr there is nothing left.
		if( _writePtr <= _readPtr )
		{
			throw new ArrayIndexOutOfBoundsException( "Read pointer reached the write pointer [" + _readPtr + " >= " + _writePtr + "]!" );
		}

		byte res = _basePtr.data( _readPtr );
		_readPtr++;
		return res;
	}

	public void write( byte b )
	throws ArrayIndexOutOfBoundsException
	{
		_basePtr.data( b, _writePtr );
		_writePtr++;
	}

	public void write( byte[] byteArray )
	throws ArrayIndexOutOfBoundsException
	{
		for( int i = 0; i < byteArray.length; i++ )
		{
			_basePtr.data( byteArray[ i ], _writePtr );
			_writePtr++;
		}
	}

	public int readPtr()
	{
		return _readPtr;
	}

	public void readPtr( int pos )
	throws ArrayIndexOutOfBoundsException
	{
		if( _writePtr < pos )
		{
			throw new ArrayIndexOutOfBoundsException( "Read pointer exceeds the write pointer [" + pos + " > " + _writePtr + "]!" );
		}

		_readPtr = pos;
	}

	public int writePtr()
	{
		return _writePtr;
	}

	public void writePtr( int pos )
	throws ArrayIndexOutOfBoundsException
	{
		// pos may equal the buffer size, which marks a full buffer.
		if( _basePtr.size() < pos )
		{
			throw new ArrayIndexOutOfBoundsException( "Write pointer exceeds the buffer size [" + pos + " > " + _basePtr.size() + "]!" );
		}

		_writePtr = pos;
	}

	public SmartBuffer next()
	{
		return _next;
	}

	public SmartBuffer next( SmartBuffer buffer )
	{
		_next = buffer;
		return this;
	}

	public int length()
	{
		return _writePtr - _readPtr;
	}

	public int totalLength()
	{
		int res = length();
		SmartBuffer buffer = next();
		if( null != buffer )
		{
			// The total is computed recursively along the chain, so a cycle in next() links never
			// ends.
			res += buffer.totalLength();
		}
		return res;
	}

	/**
	Function to allow the application developer to get the actual buffersize
	@return Buffer size
	*/
	public int size()
	{
		return _basePtr.size();
	}

	/**
	Function to allow the application developer to get the buffer
	@return Byte array containing the contents
	*/
	public byte[] getBuffer()
	{
		return _basePtr.data();
	}

	public void copy( SmartBuffer buffer )
	{
		_readPtr = buffer._readPtr;
		_writePtr = buffer._writePtr;
		_next = buffer._next;
		// This is a shallow copy: both buffers share one DataBuffer and its writes.
		_basePtr = buffer._basePtr;
	}

	public void deepCopy( SmartBuffer buffer )
	{
		_readPtr = buffer._readPtr;
		_writePtr = buffer._writePtr;
		_next = buffer._next;
		_basePtr = buffer._basePtr.copy();
	}

	public void reset()
	{
		_readPtr = 0;
		_writePtr = 0;
	}

	public SmartBuffer pullUp()
	{
		// An unread, unchained buffer is already contiguous and is returned unchanged.
		if( 0 == readPtr() && null == next() )
		{
			return this;
		}

		int newLength = totalLength();
		DataBuffer buffer = new DataBuffer( newLength );
		int index = 0;
		byte[] dest = buffer.data();
		SmartBuffer next = this;

		do
		{
			int read = next.readPtr();
			int write = next.writePtr();
			while( next.readPtr() < write )
			{
				dest[ index++ ] = next.read();
			}
			// Each chained buffer's read pointer is restored, so its contents stay readable after
			// the copy.
			next.readPtr( read );
		}
		while( null != ( next = next.next() ) );

		_basePtr = buffer;
		next( null );
		reset();
		// The result is one buffer holding exactly the unread bytes. For example, chained lengths
		// 3 and 5 give a buffer of 8 with _readPtr 0 and _writePtr 8.
		writePtr( newLength );

		return this;
	}

	/** Hexadecimal digits used by hexDump() */
	final static char[] _hexChar =
	{'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};

	/**
	 * Helper function to dump the buffer in hexadecimal format
	 * @return A String containing the hexadecimal representation of this buffer
	 */
	public String hexDump()
	{
		String res = new String();
		SmartBuffer buffer = this;
		int counter = 0;
		do
		{
			res += "\tBuf" + counter++ + "[" + buffer.length() + "]: ";

			byte[] tmp = buffer.getBuffer();

			// The unread bytes of each buffer are dumped, from the read pointer to the write pointer.
			for( int i = buffer.readPtr(); i < buffer.writePtr(); i++ )
			{
				res += _hexChar[ ( tmp[ i ] & 0xF0 ) >>> 4 ];
				res += _hexChar[ ( tmp[ i ] & 0x0F ) ];
			}
			res += "\n";
		}
		while( null != ( buffer = buffer.next() ) );

		return res;
	}
}
