/*
 * Stand-in for the generator framework that loads this plug-in (its API is served by no registry).
 */
package org.jenerateit.modelaccess;

public interface ModelAccessProviderI {

   ModelAccessI getModelAccess();

}
