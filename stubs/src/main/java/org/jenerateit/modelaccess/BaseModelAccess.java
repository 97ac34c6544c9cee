/*
 * Stand-in for the generator framework that loads this plug-in (its API is served by no registry).
 */
package org.jenerateit.modelaccess;

import java.io.InputStream;
import java.util.Collection;

public abstract class BaseModelAccess implements ModelAccessI {

   /**
    * The framework hands in the model's input here and gets the model elements back.
    */
   public Collection<?> load(InputStream inputStream, ModelAccessOptions options) throws ModelAccessException {
      return loadElements(inputStream, options);
   }

   protected abstract Collection<?> loadElements(InputStream inputStream, ModelAccessOptions options) throws ModelAccessException;

}
