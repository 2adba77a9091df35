package com.cyvovel.common.exceptions;

import java.util.Collection;

/**
 * This is a sub-class of ParameterException that indicates that a Mandatory parameter is missing.
 */
public class MandatoryException extends ParameterException
{
	/**
	 * Creates a new <code>MandatoryException</code> that indicates that the Mandatory parameter <code>paramIndex</code> is missing.
	 * 
	 * @param paramIndex The Mandatory parameter index that were missing.
	 */
	public MandatoryException(Long paramIndex)
	{
		// The default message names paramIndex; a null index throws NullPointerException.
		super(paramIndex);
	}
	/**
	 * Creates a new <code>MandatoryException</code> that indicates that the Mandatory parameters <code>paramIndexes</code> are missing.
	 * 
	 * @param paramIndexes The Mandatory parameter indexes that were missing.
	 */
	public MandatoryException(Collection paramIndexes)
	{
		// Each index in the collection is recorded as missing.
		super(paramIndexes);
	}
	/**
	 * Creates a new <code>MandatoryException</code> that indicates that the Mandatory parameter <code>paramIndex</code> is missing.
	 * 
	 * @param paramIndex The Mandatory parameter index that were missing.
	 * @param cause An earlier exception to be Exception Chained to this exception.
	 */
	public MandatoryException(Long paramIndex, Exception cause)
	{
		// The cause is chained and the index recorded.
		super(paramIndex, cause);
	}
	/**
	 * Creates a new <code>MandatoryException</code> that indicates that the Mandatory parameters <code>paramIndexes</code> are missing.
	 * 
	 * @param paramIndexes The Mandatory parameter indexes that were missing.
	 * @param cause An earlier exception to be Exception Chained to this exception.
	 */
	public MandatoryException(Collection paramIndexes, Exception cause)
	{
		super(paramIndexes, cause);
	}
	
	/**
	 * Creates a new <code>MandatoryException</code> that indicates that the Mandatory parameter <code>paramIndex</code> is missing.
	 * 
	 * @param paramIndex The Mandatory parameter index that were missing.
	 * @param error An error message to associate with this <code>MandatoryException</code>. 
	 */
	public MandatoryException(Long paramIndex, String error)
	{
		// The given message replaces the default one that names the index.
		super(paramIndex, error);
	}
	/**
	 * Creates a new <code>MandatoryException</code> that indicates that the Mandatory parameters <code>paramIndexes</code> are missing.
	 * 
	 * @param paramIndexes The Mandatory parameter indexes that were missing.
	 * @param error An error message to associate with this <code>MandatoryException</code>. 
	 */
	public MandatoryException(Collection paramIndexes, String error)
	{
		// The given message replaces the default list message.
		super(paramIndexes, error);
	}

	/**
	 * Creates a new <code>MandatoryException</code> that indicates that the Mandatory parameter <code>paramIndex</code> is missing.
	 * 
	 * @param paramIndex The Mandatory parameter index that were missing.
	 * @param cause An earlier exception to be Exception Chained to this exception.
	 * @param error An error message to associate with this <code>MandatoryException</code>. 
	 */
	public MandatoryException(Long paramIndex, Exception cause, String error)
	{
		// Both cause and message are kept along with the index.
		super(paramIndex, cause, error);
	}

	/**
	 * Creates a new <code>MandatoryException</code> that indicates that the Mandatory parameters <code>paramIndexes</code> are missing.
	 * 
	 * @param paramIndexes The Mandatory parameter indexes that were missing.
	 * @param cause An earlier exception to be Exception Chained to this exception.
	 * @param error An error message to associate with this <code>MandatoryException</code>. 
	 */
	public MandatoryException(Collection paramIndexes, Exception cause, String error)
	{
		// Indexes, cause and message are all passed on to ParameterException.
		super(paramIndexes, cause, error);
	}
	
}
