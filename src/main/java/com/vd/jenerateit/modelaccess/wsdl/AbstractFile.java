package com.vd.jenerateit.modelaccess.wsdl;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Common part of a WSDL file and an XSD file: its name, some details and the XSD files it imports.
 *
 */
public abstract class AbstractFile {

   private String name;
   private String details;
   private String schemaLocation;
   /**
    * LinkedHashSet keeps imports in the order they were added and drops a second add of the same
    * file. getXsdFiles returns this set itself, so imports are added through it.
    */
   private final Set<XsdFile> xsdFiles = new LinkedHashSet<XsdFile>();

   public String getName() {
      return name;
   }

   public void setName(String name) {
      this.name = name;
   }

   public String getDetails() {
      return details;
   }

   public void setDetails(String details) {
      this.details = details;
   }

   public String getSchemaLocation() {
      return schemaLocation;
   }

   public void setSchemaLocation(String schemaLocation) {
      this.schemaLocation = schemaLocation;
   }

   /**
    * @return the XSD files that this file imports directly
    */
   public Set<XsdFile> getXsdFiles() {
      return xsdFiles;
   }

   /**
    * @return the XSD files that this file imports directly or through other XSD files, each once
    */
   public Set<XsdFile> getAllXsdFiles() {
      Set<XsdFile> allXsdFiles = new LinkedHashSet<XsdFile>();
      collectXsdFiles(this, allXsdFiles);
      return allXsdFiles;
   }

   /**
    * Depth-first walk. add() returns false for a file already collected, so an import cycle such
    * as a.xsd and b.xsd importing each other ends. A start file inside such a cycle ends up in its
    * own result.
    */
   private static void collectXsdFiles(AbstractFile file, Set<XsdFile> allXsdFiles) {
      for (XsdFile xsdFile : file.getXsdFiles()) {
         if (allXsdFiles.add(xsdFile)) {
            collectXsdFiles(xsdFile, allXsdFiles);
         }
      }
   }

}
