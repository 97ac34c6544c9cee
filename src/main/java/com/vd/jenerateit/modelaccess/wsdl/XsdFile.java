/*
 * Holds the parsed schema of one XSD file and the WSDL file whose imports reached it; that link
 * stays null when schemas are loaded without a WSDL.
 */
package com.vd.jenerateit.modelaccess.wsdl;

import org.apache.ws.commons.schema.XmlSchema;

public class XsdFile extends AbstractFile {

   private XmlSchema xmlSchema;
   private WsdlFile wsdlFile;

   public XmlSchema getXmlSchema() {
      return xmlSchema;
   }

   public void setXmlSchema(XmlSchema xmlSchema) {
      this.xmlSchema = xmlSchema;
   }

   public WsdlFile getWsdlFile() {
      return wsdlFile;
   }

   public void setWsdlFile(WsdlFile wsdlFile) {
      this.wsdlFile = wsdlFile;
   }

}
