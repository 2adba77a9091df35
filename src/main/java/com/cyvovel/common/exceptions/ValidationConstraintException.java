/*
 * A ParameterException subtype whose eight constructors forward unchanged to the superclass,
 * covering each pairing of one parameter index (Long) or several (Collection) with an optional
 * cause and optional error text. As its own class it can be caught apart from other
 * ParameterException subtypes, such as ReferenceException, which has the same constructor set.
 */
package com.cyvovel.common.exceptions;

import java.util.Collection;

public class ValidationConstraintException extends ParameterException
{
   public ValidationConstraintException( Long paramIndex )
   {
      super( paramIndex );
   }

   public ValidationConstraintException( Collection paramIndexes )
   {
      super( paramIndexes );
   }

   public ValidationConstraintException( Long paramIndex, Exception cause )
   {
      super( paramIndex, cause );
   }

   public ValidationConstraintException( Collection paramIndexes, Exception cause )
   {
      super( paramIndexes, cause );
   }

   public ValidationConstraintException( Long paramIndex, String error )
   {
      super( paramIndex, error );
   }

   public ValidationConstraintException( Collection paramIndexes, String error )
   {
      super( paramIndexes, error );
   }

   public ValidationConstraintException( Long paramIndex, Exception cause, String error )
   {
      super( paramIndex, cause, error );
   }

   public ValidationConstraintException( Collection paramIndexes, Exception cause, String error )
   {
      super( paramIndexes, cause, error );
   }
}
