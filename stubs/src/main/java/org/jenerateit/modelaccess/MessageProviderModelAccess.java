/*
 * Stand-in for the generator framework that loads this plug-in (its API is served by no registry).
 */
package org.jenerateit.modelaccess;

import java.util.Collection;

public abstract class MessageProviderModelAccess extends BaseModelAccess {

   public abstract void selectElements(Collection<?> elements);

}
