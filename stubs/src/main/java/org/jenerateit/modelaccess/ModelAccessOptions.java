/*
 * Stand-in for the generator framework that loads this plug-in (its API is served by no registry).
 */
package org.jenerateit.modelaccess;

import java.util.LinkedHashMap;

public class ModelAccessOptions extends LinkedHashMap<String, Object> {

   private static final long serialVersionUID = 1L;

}
