package com.cyvovel.common.exceptions;

import java.util.Collection;
import java.util.Vector;

/**
 * Holds ValidationError entries instead of index numbers, unlike ParameterException.
 */
public class ParameterValidationException extends ApplicationException
{

	/**
	 * Creates a new <code>ParameterValidationException</code> that indicates that an invalid parameter <code>invalidParam</code> is wrong.
	 * 
	 * @param invalidParam The information about the invalid parameter
	 */
	public ParameterValidationException(ValidationError invalidParam)
	{
		// A null invalidParam throws NullPointerException while the message is built.
		super("A function was called but parameter was invalid (" + invalidParam.getInvalidField() + ", " + invalidParam.getErrorReasonString() + ").");
		failedParameters.add(invalidParam);
	}
	
	/**
	 * Creates a new <code>ParameterValidationException</code> that indicates that an invalid parameter <code>invalidParam</code>, along
	 * with a specific error message.
	 * @param invalidParam The information about the invalid parameter
	 * @param error A specific error message associated with this parameter error.
	 */
	public ParameterValidationException(ValidationError invalidParam, String error)
	{
		super(error);
		failedParameters.add(invalidParam);
	}

	/**
	 * Creates a new <code>ParameterValidationException</code>. The list of invalid parameters indicates which parameters were incorrect.
	 * @param invalidParams A list of the parameters that were invalid. The items in the list should be of type ValidationError.
	 */
	public ParameterValidationException(Collection invalidParams)
	{
		super("A function was called but a list of parameter was invalid.");
		// Entries are added without type checks; a null collection throws NullPointerException.
		failedParameters.addAll(invalidParams);
	}
	
	/**
	 * Creates a new <code>ParameterValidationException</code>. The list of invalid parameters indicates which parameters was incorrect.
	 * @param invalidParams A list of the invalid parameters. The items in the list should be of type ValidationError.
	 * @param error A specific error message associated with this collection of parameter errors.
	 */
	public ParameterValidationException(Collection invalidParams, String error)
	{
		super(error);
		// The given message replaces the default list message.
		failedParameters.addAll(invalidParams);
	}

	/**
	 * Creates a new <code>ParameterValidationException</code> that indicates that an invalid parameter <code>invalidParam</code> is wrong.
	 * 
	 * @param invalidParam The information about the invalid parameter
	 * @param cause An earlier exception to be Exception Chained to this exception.
	 */
	public ParameterValidationException(ValidationError invalidParam, Exception cause)
	{
		// The field and reason go into the message; the cause is chained.
		super("A function was called but parameter was invalid (" + invalidParam.getInvalidField() + ", " + invalidParam.getErrorReasonString() + ").", cause);
		failedParameters.add(invalidParam);
	}

	/**
	 * Creates a new <code>ParameterValidationException</code> that indicates that an invalid parameter <code>invalidParam</code> is wrong.
	 * 
	 * @param invalidParam The information about the invalidparameter
	 * @param cause An earlier exception to be Exception Chained to this exception.
	 * @param error A specific error message associated with this parameter error.
	 */
	public ParameterValidationException(ValidationError invalidParam, Exception cause, String error)
	{
		// The given message replaces the default; the entry is still recorded.
		super(error, cause);
		failedParameters.add(invalidParam);
	}

	/**
	 * Creates a new <code>ParameterValidationException</code>. The list of invalid parameters indicates which parameters were incorrect.
	 * @param invalidParams A list of invalid parameters. The items in the list should be of type ValidationError.
	 * @param cause An earlier exception to be Exception Chained to this exception.
	 */
	public ParameterValidationException(Collection invalidParams, Exception cause)
	{
		// The cause is chained and all entries added.
		super("A function was called but a list of parameter was invalid.", cause);
		failedParameters.addAll(invalidParams);
	}

	/**
	 * Creates a new <code>ParameterValidationException</code>. The list of invalid parameters indicates which parameters were incorrect.
	 * @param invalidParams A list of invalid parameters. The items in the list should be of type ValidationError.
	 * @param cause An earlier exception to be Exception Chained to this exception.
	 * @param error A specific error message associated with this collection of parameter errors.
	 */
	public ParameterValidationException(Collection invalidParams, Exception cause, String error)
	{
		super(error, cause);
		// Message, cause and the whole list are kept.
		failedParameters.addAll(invalidParams);
	}

	/**
	 * Initialized before any constructor body adds to it.
	 */
	protected Collection failedParameters = new Vector();
	
	public Collection getFailedParameters() {
		// Returns the live collection, so a caller's changes alter this exception.
		return failedParameters;
	}

	public void setFailedParameters(Collection failedParameters) {
		// Replaces the list and keeps the caller's collection as is.
		this.failedParameters = failedParameters;
	}
}
