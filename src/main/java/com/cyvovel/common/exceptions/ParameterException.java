package com.cyvovel.common.exceptions;

import java.util.Collection;
import java.util.Vector;

/**
 * This is a common class for all parameter related exceptions in the Wireless Car system.
 */
public class ParameterException extends ApplicationException
{
	/**
	 * Creates a new <code>ParameterException</code> that indicates that the parameter <code>paramIndex</code> is wrong.
	 * 
	 * @param paramIndex The parameter index that were incorrect.
	 */
	public ParameterException(Long paramIndex)
	{
		// paramIndex.toString() throws NullPointerException for a null index.
		super("A function was called but parameter " + paramIndex.toString() + " was invalid.");
		// The field initializer has already run, so failedParameterIndexes is a non-null Vector
		// here.
		failedParameterIndexes.add(paramIndex);
	}
	
	/**
	 * Creates a new <code>ParameterException</code> that indicates that the parameter <code>paramIndex</code> is wrong, along
	 * with a specific error message.
	 * @param paramIndex The parameter index that were incorrect.
	 * @param error A specific error message associated with this parameter error.
	 */
	public ParameterException(Long paramIndex, String error)
	{
		// The index is not added to the given message; read it back with
		// getFailedParameterIndexes.
		super(error);
		failedParameterIndexes.add(paramIndex);
	}

	/**
	 * Creates a new <code>ParameterException</code>. The list of indexes indicates which parameters was incorrect.
	 * @param paramIndexes A list of indexes to the parameters that were invalid. The items in the list should be of type Long.
	 */
	public ParameterException(Collection paramIndexes)
	{
		// Entries are added without type checks, so non-Long items are accepted; a null collection
		// throws NullPointerException.
		super("A function was called but a list of parameter was invalid.");
		// Duplicate indexes are kept, since Vector allows repeats.
		failedParameterIndexes.addAll(paramIndexes);
	}
	
	/**
	 * Creates a new <code>ParameterException</code>. The list of indexes indicates which parameters was incorrect.
	 * @param paramIndexes A list of indexes to the parameters that were invalid. The items in the list should be of type Long.
	 * @param error A specific error message associated with this collection of parameter errors.
	 */
	public ParameterException(Collection paramIndexes, String error)
	{
		// The given message replaces the default list message.
		super(error);
		failedParameterIndexes.addAll(paramIndexes);
	}

	/**
	 * Creates a new <code>ParameterException</code> that indicates that the parameter <code>paramIndex</code> is wrong.
	 * 
	 * @param paramIndex The parameter index that was incorrect.
	 * @param cause An earlier exception to be Exception Chained to this exception.
	 */
	public ParameterException(Long paramIndex, Exception cause)
	{
		// A null index throws NullPointerException while the message is built.
		super("A function was called but parameter " + paramIndex.toString() + " was invalid.", cause);
		failedParameterIndexes.add(paramIndex);
	}

	/**
	 * Creates a new <code>ParameterException</code> that indicates that the parameter <code>paramIndex</code> is wrong.
	 * 
	 * @param paramIndex The parameter index that was incorrect.
	 * @param cause An earlier exception to be Exception Chained to this exception.
	 * @param error A specific error message associated with this parameter error.
	 */
	public ParameterException(Long paramIndex, Exception cause, String error)
	{
		// The index is stored but does not appear in the message.
		super(error, cause);
		failedParameterIndexes.add(paramIndex);
	}

	/**
	 * Creates a new <code>ParameterException</code>. The list of indexes indicates which parameters was incorrect.
	 * @param paramIndexes A list of indexes to the parameters that were invalid. The items in the list should be of type Long.
	 * @param cause An earlier exception to be Exception Chained to this exception.
	 */
	public ParameterException(Collection paramIndexes, Exception cause)
	{
		// The cause is chained and every index recorded.
		super("A function was called but a list of parameter was invalid.", cause);
		failedParameterIndexes.addAll(paramIndexes);
	}

	/**
	 * Creates a new <code>ParameterException</code>. The list of indexes indicates which parameters was incorrect.
	 * @param paramIndexes A list of indexes to the parameters that were invalid. The items in the list should be of type Long.
	 * @param cause An earlier exception to be Exception Chained to this exception.
	 * @param error A specific error message associated with this collection of parameter errors.
	 */
	public ParameterException(Collection paramIndexes, Exception cause, String error)
	{
		// Message, cause and the whole list are kept.
		super(error, cause);
		failedParameterIndexes.addAll(paramIndexes);
	}
	
	/**
	 * Returns a list of indexes to the parameters that are incorrect, or will return <code>null</code>
	 * if this parameter error does not have valid data about the indexes of the offending parameters.<br>
	 * <br>
	 * The resulting list will contain items of type <code>Long</code>.
	 * @return A list of indexes, or <code>null</code>.
	 */
	public Collection getFailedParameterIndexes() { return failedParameterIndexes; }
	
	/**
	 * Filled by the constructors, which run after this initializer.
	 */
	protected Collection failedParameterIndexes = new Vector();
	
	/**
	 * Shouldn't ever be used since there currently is a constructor for the collection.
	 * @param indexes The new list of failed parameter indexes.
	 */
	public void setFailedParameterIndexes(Collection indexes) { this.failedParameterIndexes = indexes; }
}
