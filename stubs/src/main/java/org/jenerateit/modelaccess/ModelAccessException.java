/*
 * Stand-in for the generator framework that loads this plug-in (its API is served by no registry).
 */
package org.jenerateit.modelaccess;

public class ModelAccessException extends RuntimeException {

   private static final long serialVersionUID = 1L;

   public ModelAccessException(String message) {
      super(message);
   }

   public ModelAccessException(String message, Throwable cause) {
      super(message, cause);
   }

}
