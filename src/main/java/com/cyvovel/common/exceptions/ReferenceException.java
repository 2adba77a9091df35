/*
 * A ParameterException subtype whose eight constructors forward unchanged to the superclass,
 * pairing either one Long parameter index or a Collection of indexes with an optional cause and
 * optional error text. Its distinct type lets a catch clause handle it apart from sibling
 * subtypes.
 */
package com.cyvovel.common.exceptions;

import java.util.Collection;

public class ReferenceException extends ParameterException
{

   public ReferenceException( Long paramIndex )
   {
      super( paramIndex );
   }

   public ReferenceException( Collection paramIndexes )
   {
      super( paramIndexes );
   }

   public ReferenceException( Long paramIndex, Exception cause )
   {
      super( paramIndex, cause );
   }

   public ReferenceException( Collection paramIndexes, Exception cause )
   {
      super( paramIndexes, cause );
   }

   public ReferenceException( Long paramIndex, String error )
   {
      super( paramIndex, error );
   }

   public ReferenceException( Collection paramIndexes, String error )
   {
      super( paramIndexes, error );
   }

   public ReferenceException( Long paramIndex, Exception cause, String error )
   {
      super( paramIndex, cause, error );
   }

   public ReferenceException( Collection paramIndexes, Exception cause, String error )
   {
      super( paramIndexes, cause, error );
   }
}
