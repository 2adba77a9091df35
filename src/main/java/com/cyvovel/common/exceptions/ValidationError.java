package com.cyvovel.common.exceptions;

/**
 *
 * Validation problem, as a consequence of a validation error in any part of the
 * application.
 *
 */
public class ValidationError
{

    /**
     * An empty mandatory field was found
     */
    public static final int MANDATORY_ERROR = 0;

    /**
     *    A field has a length different to the expected one
     */
    public static final int INVALID_LENGTH_ERROR = 1;

    /**
     *    A field has not a unique value (for example, the user name must be
     * unique).
     */
    public static final int NOT_UNIQUE_ERROR = 2;

    /**
     * A member has an invalid reference value -- that is, the value does not
     * correspond to a valid key in an entity (for example, a key is not valid or
     * an owner member cannot reference an  non existent owner)
     */
    public static final int INVALID_REFERENCE_ERROR = 7;

    /**
     * Codes 3 to 6 are not defined here. Any value outside 0, 1, 2, 7 and 8 is reported as
     * "unknown".
     */
    public static final int VALIDATION_CONSTRAINTS_ERROR = 8;

    /**
     * The reason is not checked against the constants, so an undefined code is accepted and only
     * shows up as "unknown" in the text.
     */
    public ValidationError(String memberName, int reason)
    {
        this.invalidField = memberName;
        this.errorReason = reason;
    }

    public int getErrorReason()
    {
        return this.errorReason;
    }

    /**
     * Returns the invalidField which has given this exception.
     * @return the invalidField which has given this exception.
     * @see #setInvalidField
     */
    public String getInvalidField()
    {
        return this.invalidField;
    }

    /**
     * Sets the invalidField which has given this exception.
     * @param invalidField The invalidField which has given this exception.
     * @see #getInvalidField
     */
    public void setInvalidField(String invalidField)
    {
        this.invalidField = invalidField;
    }

    // Private properties

    private String invalidField;
    private int errorReason;

    /**
     * Maps a reason code to the short key used in toString(), for example 7 to "invalidReference".
     * The key is not localised.
     */
    private String getReasonString(int reason)
    {
        switch (reason)
        {
            case INVALID_REFERENCE_ERROR :
                return "invalidReference";
            case INVALID_LENGTH_ERROR :
                return "invalidLength";
            case MANDATORY_ERROR :
                return "mandatory";
            case NOT_UNIQUE_ERROR :
                return "notUnique";
            case VALIDATION_CONSTRAINTS_ERROR:
                return "validationConstraints";
            default :
                return "unknown";
        }
    }

    /**
     * Returns a string representation of the ValidationError object. This
     * representation has the form : <br>
     * &lt;Validation Error&gt;:&lt;Invalid field&gt; &lt;Member name&gt;,
     * &lt;Reason&gt; &lt;Type&gt; <br>
     * @return String
     */
    public String toString()
    {
        // Produces e.g. "ValidationError: Invalid field: theMember, Reason: invalidReference".
        StringBuffer sb = new StringBuffer();
        sb.append("ValidationError: Invalid field: " + getInvalidField());
        sb.append(", Reason: " + getErrorReasonString());
        return sb.toString();
    }

    public String getErrorReasonString()
    {
        return getReasonString(this.errorReason);
    }

    /**
     * Prints the reason key and field name for a sample error.
     */
    public static void main(String[] args)
    {
        ValidationError error = new ValidationError("theMember", ValidationError.INVALID_REFERENCE_ERROR);
        System.out.println("error: " + error.getErrorReasonString());
        System.out.println("InvalidField: " + error.getInvalidField());
    }
}
