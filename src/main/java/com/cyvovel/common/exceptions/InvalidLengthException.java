package com.cyvovel.common.exceptions;

import java.util.Collection;

/**
 * This is a sub-class of ParameterException that indicates that a parameter is too short and/or too long.
 */
public class InvalidLengthException extends ValidationConstraintException
{
	/**
	 * Creates a new <code>InvalidLengthException</code> that indicates that the parameter <code>paramIndex</code> is too long.
	 * 
	 * @param paramIndex The parameter index that were too long.
	 * @param parameterToLong False if paramter is too short, true if parameter is too long.
	 */
	public InvalidLengthException(Long paramIndex, boolean parameterToLong)
	{
		super(paramIndex);
		// Only the single-index constructors set this flag; the collection ones leave it false, so
		// isParameterToShort reports true.
		this.parameterToLong = parameterToLong;
	}
	
	/**
	 * Creates a new <code>InvalidLengthException</code> that indicates that the parameter <code>paramIndex</code> is too long.
	 * 
	 * @param paramIndex The parameter index that were too long.
	 * @param parameterToLong False if paramter is too short, true if parameter is too long.
	 * @param error An error message to associate with this <code>InvalidLengthException</code>. 
	 */
	public InvalidLengthException(Long paramIndex, boolean parameterToLong, String error)
	{
		super(paramIndex, error);
		this.parameterToLong = parameterToLong;
	}

	/**
	 * Creates a new <code>InvalidLengthException</code> that indicates that the parameters <code>paramIndexes</code> are too long.
	 * 
	 * @param paramIndexes The parameter indexes that were too long.
	 */
	public InvalidLengthException(Collection paramIndexes)
	{
		// No length direction is given for a collection, so parameterToLong keeps its default of
		// false.
		super(paramIndexes);
	}
	
	/**
	 * Creates a new <code>InvalidLengthException</code> that indicates that the parameters <code>paramIndexes</code> are too long.
	 * 
	 * @param paramIndexes The parameter indexes that were too long.
	 * @param error An error message to associate with this <code>InvalidLengthException</code>. 
	 */
	public InvalidLengthException(Collection paramIndexes, String error)
	{
		super(paramIndexes, error);
	}

	/**
	 * Creates a new <code>InvalidLengthException</code> that indicates that the parameter <code>paramIndex</code> is too long.
	 * 
	 * @param paramIndex The parameter index that were too long.
	 * @param parameterToLong False if paramter is too short, true if parameter is too long.
	 * @param cause An earlier exception to be Exception Chained to this exception.
	 */
	public InvalidLengthException(Long paramIndex, boolean parameterToLong, Exception cause)
	{
		super(paramIndex, cause);
		this.parameterToLong = parameterToLong;
	}
	
	/**
	 * Creates a new <code>InvalidLengthException</code> that indicates that the parameter <code>paramIndex</code> is too long.
	 * 
	 * @param paramIndex The parameter index that were too long.
	 * @param parameterToLong False if paramter is too short, true if parameter is too long.
	 * @param cause An earlier exception to be Exception Chained to this exception.
	 * @param error An error message to associate with this <code>InvalidLengthException</code>. 
	 */
	public InvalidLengthException(Long paramIndex, boolean parameterToLong, Exception cause, String error)
	{
		super(paramIndex, cause, error);
		this.parameterToLong = parameterToLong;
	}

	/**
	 * Creates a new <code>InvalidLengthException</code> that indicates that the parameters <code>paramIndexes</code> are too long.
	 * 
	 * @param paramIndexes The parameter indexes that were too long.
	 * @param cause An earlier exception to be Exception Chained to this exception.
	 */
	public InvalidLengthException(Collection paramIndexes, Exception cause)
	{
		super(paramIndexes, cause);
	}
	
	/**
	 * Creates a new <code>InvalidLengthException</code> that indicates that the parameters <code>paramIndexes</code> are too long.
	 * 
	 * @param paramIndexes The parameter indexes that were too long.
	 * @param cause An earlier exception to be Exception Chained to this exception.
	 * @param error An error message to associate with this <code>InvalidLengthException</code>. 
	 */
	public InvalidLengthException(Collection paramIndexes, Exception cause, String error)
	{
		super(paramIndexes, cause, error);
	}
	
	/**
	 * Indicates if the parameter could be to short.
	 * @return <code>true</code> if the parameter could be to short.
	 */
	public boolean isParameterToShort() { return !parameterToLong; }
	
	/**
	 * Indicates that the parameter is too long.
	 * @return <code>true</code> if the parameter is too long.
	 */
	public boolean isParameterToLong() { return parameterToLong; }

	/**
	 * False by default, so an exception without the flag is treated as too short.
	 */
	boolean parameterToLong = false;
}
