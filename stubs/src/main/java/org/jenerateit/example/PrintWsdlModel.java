/*
 * Example beside the generator framework's stand-in: it does the framework's part and no more. It starts the
 * plug-in's provider as its component descriptor (OSGI-INF) says, hands the zip named by the first argument to the
 * model access and prints the model that comes back.
 */
package org.jenerateit.example;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.woden.wsdl20.Interface;
import org.apache.woden.wsdl20.InterfaceOperation;
import org.jenerateit.modelaccess.BaseModelAccess;
import org.jenerateit.modelaccess.ModelAccessException;
import org.jenerateit.modelaccess.ModelAccessOptions;

import com.vd.jenerateit.modelaccess.wsdl.WsdlFile;
import com.vd.jenerateit.modelaccess.wsdl.WsdlModelAccessProvider;
import com.vd.jenerateit.modelaccess.wsdl.XsdFile;

public class PrintWsdlModel {

   public static void main(String[] args) throws IOException {
      WsdlModelAccessProvider provider = new WsdlModelAccessProvider();
      provider.startup(null, new HashMap<String, Object>());
      BaseModelAccess modelAccess = (BaseModelAccess) provider.getModelAccess();
      modelAccess.init(new ModelAccessOptions());
      modelAccess.open();
      boolean failed = false;
      try (InputStream inputStream = new FileInputStream(args[0])) {
         for (Object element : modelAccess.load(inputStream, null)) {
            if (element instanceof WsdlFile) {
               print((WsdlFile) element);
            } else {
               print((XsdFile) element);
            }
         }
      } catch (ModelAccessException ex) {
         System.out.println(ex.getMessage());
         failed = true;
      } finally {
         modelAccess.close();
         provider.shutdown(null);
      }
      if (failed) {
         System.exit(1);
      }
   }

   private static void print(WsdlFile wsdlFile) {
      System.out.println("WSDL " + wsdlFile.getName() + " (" + wsdlFile.getDetails() + ")");
      for (Interface anInterface : wsdlFile.getDescription().getInterfaces()) {
         List<String> operations = new ArrayList<String>();
         for (InterfaceOperation operation : anInterface.getInterfaceOperations()) {
            operations.add(operation.getName().getLocalPart());
         }
         System.out.println("   interface " + anInterface.getName().getLocalPart() + ", operations " + operations);
      }
   }

   private static void print(XsdFile xsdFile) {
      List<String> imports = new ArrayList<String>();
      for (XsdFile importedFile : xsdFile.getXsdFiles()) {
         imports.add(importedFile.getName());
      }
      System.out.println("XSD " + xsdFile.getName() + ", schema location " + xsdFile.getSchemaLocation()
            + ", target namespace " + xsdFile.getXmlSchema().getTargetNamespace() + ", imports " + imports);
   }

}
