package com.cyvovel.common.stack;

import java.util.Properties;

/**
 * Utility class for fetching and parsing properties.
 */
public class PropsUtil {

	
	protected Properties _props = null;
	
	
	public class PropertyNotFound extends Exception {
		PropertyNotFound(String propertyName) {
			super("Failed to find property: '" + propertyName + "'!");
		}
	}

	
	/**
	 * Class constructor.
	 * 
	 * @param props The properties we will use when querying the values.
	 */
	public PropsUtil(Properties props) {
		
		_props = props;
		
	}
	

	/**
	 * Get property value.
	 *  
	 * @param propertyName The name of the property to fetch.
	 * @return The value of the property.
	 * @exception PropertyNotFound if property not found.
	 */
	public String getValue(String propertyName) throws PropertyNotFound {
		
		String value = null;
		
		// get() is used, so only entries stored directly in this Properties count, not defaults; a
		// value that is not a String makes the cast fail.
		if (null == (value = (String)_props.get(propertyName))) {
			throw new PropertyNotFound(propertyName);
		}
		
		return value;
		
	}

	
	/**
	 * Get property value or the default if not found.
	 *  
	 * @param propertyName The name of the property to fetch.
	 * @param defaultValue The default value
	 * @return The value of the property or the default value.
	 */
	public String getValue(String propertyName, String defaultValue) {
		
		// Unlike the one-argument form, getProperty also checks the defaults of the Properties and
		// returns null for a value that is not a String.
		return _props.getProperty(propertyName, defaultValue);
		
	}

	
	/**
	 * Read an integer value using the specified property name.
	 * 
	 * @param propertyName The name of the property to fetch.
	 * @return The integer value.
	 * @exception NumberFormatException if the given string does not contain a
	 * parsable <tt>int</tt>. 
	 */
	public int getInt(String propertyName) throws NumberFormatException, PropertyNotFound {
		
		try {
		
			// The parse is inside the try, so the NumberFormatException is replaced with one
			// naming the property. PropertyNotFound passes through unchanged.
			return Integer.parseInt(getValue(propertyName));
			
		} catch(NumberFormatException e) {
			throw new NumberFormatException("Is not an int! Property: " +
					propertyName);
		}
		
	}

	
	/**
	 * Read an integer value using the specified property name and the specified
	 * default if not found. Can throw a <tt>NumberFormatException</tt> if the
	 * given string does not contain a parsable <tt>int</tt>. 
	 * 
	 * @param propertyName The name of the property to fetch.
	 * @param defaultValue The default value if the property with the given name
	 * wasn't found.
	 * @return The integer value.
	 * @exception NumberFormatException if the given string does not contain a
	 * parsable <tt>int</tt>. 
	 */
	public int getInt(String propertyName, int defaultValue) throws NumberFormatException {
		
		try {
		
			// Only a missing property falls back to the default; a value that is present but
			// malformed still throws.
			return getInt(propertyName);
			
		} catch(PropertyNotFound e) {
			return defaultValue;
		}
		
	}

	
	/**
	 * Read a long value using the specified property.
	 * 
	 * @param propertyName The name of the property to fetch.
	 * @return The long value.
	 * @exception NumberFormatException if the given string does not contain a
	 * parsable <tt>long</tt>. 
	 */
	public long getLong(String propertyName) throws NumberFormatException, PropertyNotFound {
		
		try {
		
			return Long.parseLong(getValue(propertyName));
			
		} catch(NumberFormatException e) {
			throw new NumberFormatException("Is not a long! Property: " +
					propertyName);
		}
		
	}

	
	/**
	 * Read a long value using the specified property and the specified default
	 * if not found. Can throw a <tt>NumberFormatException</tt> if the given
	 * string does not contain a parsable <tt>long</tt>. 
	 * 
	 * @param propertyName The name of the property to fetch.
	 * @param defaultValue The default value.
	 * @return The long value.
	 * @exception NumberFormatException if the given string does not contain a
	 * parsable <tt>long</tt>. 
	 */
	public long getLong(String propertyName, long defaultValue) throws NumberFormatException {
		
		try {
		
			return getLong(propertyName);
			
		} catch(PropertyNotFound e) {
			return defaultValue;
		}
		
	}

	
	/**
	 * Read a byte value using the specified property.
	 * 
	 * @param propertyName The name of the property to fetch.
	 * @return The byte value.
	 * @exception NumberFormatException if the given string does not contain a
	 * parsable <tt>byte</tt>. 
	 */
	public byte getByte(String propertyName) throws NumberFormatException, PropertyNotFound {
		
		try {
		
			// Base 10 only, range -128 to 127; for example "200" or "0x10" throws.
			return Byte.parseByte(getValue(propertyName));
			
		} catch(NumberFormatException e) {
			throw new NumberFormatException("Is not a byte (radix 10)! Property: " +
					propertyName);
		}
		
	}

	
	/**
	 * Read a byte value using the specified property and the specified default
	 * value if not found. Can throw a <tt>NumberFormatException</tt> if the
	 * given string does not contain a parsable <tt>byte</tt>
	 * 
	 * @param propertyName The name of the property to fetch.
	 * @param defaultValue The default value.
	 * @return The byte value.
	 * @exception NumberFormatException if the given string does not contain a
	 * parsable <tt>byte</tt>. 
	 */
	public byte getByte(String propertyName, byte defaultValue) throws NumberFormatException {
		
		try {
		
			return getByte(propertyName);
			
		} catch(PropertyNotFound e) {
			return defaultValue;
		}
		
	}

	
	/**
	 * Read a boolean value using the specified property.
	 * 
	 * @param propertyName The name of the property to fetch.
	 * @return The boolean value.
	 */
	public boolean getBoolean(String propertyName) throws PropertyNotFound {
		
		// Any value other than "true" in any case, such as "yes" or "1", gives false and never
		// throws.
		return Boolean.valueOf(getValue(propertyName)).booleanValue();
		
	}

	
	/**
	 * Read a boolean value using the specified property and the specified
	 * default if property was not found.
	 * 
	 * @param propertyName The name of the property to fetch.
	 * @param defaultValue The default.
	 * @return The boolean value.
	 */
	public boolean getBoolean(String propertyName, boolean defaultValue) {
		
		try {
		
			return getBoolean(propertyName);
			
		} catch(PropertyNotFound e) {
			return defaultValue;
		}
		
	}


	/**
	 * Read a double value using the specified property name. Can throw a 
	 * <tt>NumberFormatException</tt> if the given string does not contain
	 * a parsable <tt>double</tt>. 
	 * 
	 * @param propertyName The name of the property to fetch.
	 * @return The double value.
	 */
	public double getDouble(String propertyName) throws NumberFormatException, PropertyNotFound {
		
		// Unlike getInt, the parse error is passed on as the library throws it, without the
		// property name.
		return Double.parseDouble(getValue(propertyName));
		
	}

	
	/**
	 * Read a double value using the specified property and the specified Default
	 * if property was not found. Can throw a <tt>NumberFormatException</tt> if
	 * the given string does not contain a parsable <tt>double</tt>. 
	 * 
	 * @param propertyName The name of the property to fetch.
	 * @param defaultValue The default value.
	 * @return The double value.
	 */
	public double getDouble(String propertyName, double defaultValue) {
		
		try {
		
			return getDouble(propertyName);
			
		} catch(PropertyNotFound e) {
			return defaultValue;
		}
		
	}
	
}
