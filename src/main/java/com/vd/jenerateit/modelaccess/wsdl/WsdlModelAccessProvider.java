/*
 * Hands out WSDL model access objects to the generator framework and logs an info message when the
 * component starts up or shuts down.
 */
package com.vd.jenerateit.modelaccess.wsdl;

import java.util.Map;

import org.jenerateit.modelaccess.ModelAccessI;
import org.jenerateit.modelaccess.ModelAccessProviderI;
import org.jenerateit.osgi.JenerateITOsgiLoggerBundle;
import org.osgi.service.component.ComponentContext;

public class WsdlModelAccessProvider extends JenerateITOsgiLoggerBundle implements ModelAccessProviderI {

   @Override
   public ModelAccessI getModelAccess() {
      // Each call builds a new instance, passing the logger inherited from the bundle base class.
      return new WsdlModelAccess(logger);
   }

   public void startup(ComponentContext context, Map<String, Object> properties) {
      info("Startup WSDL model access provider");
   }

   public void shutdown(ComponentContext context) {
      info("Shutdown WSDL model access provider");
   }

}
