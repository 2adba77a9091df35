package com.cyvovel.common.stack;

/**
 * A simple class representing a general data buffer, accessable in terms of
 * byte[].
 */
public class DataBuffer {
	
	/**
	 * Holds the array as given or as allocated; data() hands out this same reference, so callers
	 * share it.
	 */
	protected byte[] _buffer = null;
	
	
	/**
	 * Class constructor taking the initial buffer size as argument.
	 * 
	 * @param initBufferSize The initial buffer size.
	 * @exception IllegalArgumentException if there is a problem with the
	 * buffer size given.  
	 */
	public DataBuffer(int initBufferSize) throws IllegalArgumentException {
		
		_buffer = new byte[initBufferSize];
		
	}
	

	public DataBuffer(byte[] buffer) throws IllegalArgumentException {
		
		// Keeps the caller's array itself, so later writes through either reference are seen by
		// both.
		_buffer = buffer;
		
	}

	
	/**
	 * Retrive data at the specified position.
	 * 
	 * @param pos The position to read from.
	 * @return The data at the given position.
	 * @exception ArrayIndexOutOfBoundsException if the given position is
	 * out of bounds.
	 */
	public byte data(int pos) throws ArrayIndexOutOfBoundsException {
		
		return _buffer[pos];
		
	}

	
	/**
	 * Sets data at the given position (within buffer size).
	 * 
	 * @param b The data value.
	 * @param pos the position to write to.
	 * @exception ArrayIndexOutOfBoundsException if the given position is
	 * out of bounds.
	 */
	public void data(byte b, int pos) throws ArrayIndexOutOfBoundsException {
		
		// Only the upper bound is checked here; a negative pos still fails on the array access
		// below.
		if (_buffer.length <= pos) {
			throw new ArrayIndexOutOfBoundsException(
					"The given posisiton [" + pos + "] is out of bounds!");
		}

		_buffer[pos] = b;
	}

	
	/**
	 * Retrieves the data as a byte[]. You can edit the array but remember to
	 * set it again if you've rellocated it, e.g. assigning a new byte[] object
	 * to the pointer at which "data()" points to.
	 * 
	 * @return The data as byte[].
	 */
	public byte[] data() {
		
		return _buffer;
		
	}

	
	/**
	 * Retrieves the size of the internal data buffer.
	 * 
	 * @return The size.
	 */
	public int size() {
		
		return _buffer.length;
		
	}
	
	public void Assign(byte[] buffer) {
		
		int n = buffer.length;
		
		// Unlike the byte[] constructor, this allocates a fresh array and copies every byte, so
		// the caller's array stays independent.
		_buffer = new byte[n];
		
		for (int i = 0; i < n; i++) {
			
			_buffer[i] = buffer[i];
			
		}
		
	}
	
	public DataBuffer copy() {
		
		// The copy has the same length and its own array, so changes to one do not reach the
		// other.
		DataBuffer res = new DataBuffer(size());
		
		for (int i = 0; i < size(); i++) {
			
			res.data(data(i), i);
			
		}
		
		return res;
		
	}
	
}
