/*
 * Stand-in for the generator framework that loads this plug-in (its API is served by no registry).
 */
package org.jenerateit.osgi;

import org.osgi.service.log.LogService;

public abstract class JenerateITOsgiLoggerBundle {

   protected LogService logger;

   protected void info(String message) {
      if (logger != null) {
         logger.log(LogService.LOG_INFO, message);
      } else {
         System.out.println(message);
      }
   }

}
