/*
 * An ApplicationException subtype whose three constructors pass a message, a cause, or both
 * straight to the superclass.
 */
package com.cyvovel.common.exceptions;

public class RightsException extends ApplicationException
{
   public RightsException(Exception cause)
   {
      super( cause );
   }

   public RightsException(String message)
   {
      super( message );
   }

   public RightsException(String message, Exception cause)
   {
      super( message , cause );
   }

   /**
    * Manual check that prints the inherited unique id, the message and toString for one sample
    * instance.
    */
   public static void main( String[] args )
   {
      RightsException e = new RightsException("testing");

      System.out.println("Unique Id: " + e.getUniqueExceptionId());
      System.out.println("Info: " + e.getMessage());
      System.out.println("Exception: " + e.toString());
   }//main
}
