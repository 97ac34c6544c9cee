/*
 * Stand-in for the generator framework that loads this plug-in (its API is served by no registry).
 */
package org.jenerateit.modelaccess;

public interface ModelAccessI {

   void init(ModelAccessOptions options);

   Object open();

   boolean isOpen();

   void close();

   boolean isProgram();

   String getName();

   String getDescription();

}
