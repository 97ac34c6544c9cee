package com.vd.jenerateit.modelaccess.wsdl;

import java.io.BufferedOutputStream;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.wsdl.WSDLException;
import javax.xml.transform.stream.StreamSource;

import org.apache.woden.WSDLFactory;
import org.apache.woden.WSDLReader;
import org.apache.woden.schema.Schema;
import org.apache.woden.tool.converter.Convert;
import org.apache.woden.wsdl20.Description;
import org.apache.woden.wsdl20.xml.DescriptionElement;
import org.apache.woden.wsdl20.xml.TypesElement;
import org.apache.ws.commons.schema.XmlSchema;
import org.apache.ws.commons.schema.XmlSchemaCollection;
import org.apache.ws.commons.schema.XmlSchemaExternal;
import org.jenerateit.modelaccess.MessageProviderModelAccess;
import org.jenerateit.modelaccess.ModelAccessException;
import org.jenerateit.modelaccess.ModelAccessOptions;
import org.osgi.service.log.LogService;

/**
 * Loads a zip of WSDL and XSD files into model objects. Entries are written to a fresh temp
 * directory so that relative schema locations between the files can be resolved from disk.
 */
public class WsdlModelAccess extends MessageProviderModelAccess {

   private boolean open = false;

   private final ModelAccessOptions maOptions = new ModelAccessOptions();

   /**
    * Here we extract a byte array from a given zip entry
    *
    * @param zipInputStream
    * @param zipEntry
    * @return byte array with the content
    */
   public static byte[] getByteArrayContentOfZipEntry(ZipInputStream zipInputStream, ZipEntry zipEntry) {
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      byte[] buffer = new byte[2048];
      BufferedOutputStream bos = new BufferedOutputStream(out);

      int size;
      try {
         // read returns -1 at the end of the current entry, not of the whole archive, so only this
         // entry is copied and the stream stays ready for getNextEntry.
         while ((size = zipInputStream.read(buffer, 0, buffer.length)) != -1) {
            bos.write(buffer, 0, size);
         }
         bos.flush();
         // Closing this closes only the byte array stream; the zip stream stays open.
         bos.close();
      } catch (IOException ex) {
         throw new ModelAccessException("unable to convert the zip content to a byte array (content is an OpenAPI spcification, which uses JSON format)", ex);
      }

      return out.toByteArray();
   }

   private LogService logger;

   public WsdlModelAccess(LogService logger) {
      this.logger = logger;
   }

   /*
    * (non-Javadoc)
    * @see org.jenerateit.modelaccess.ModelAccessI#init(org.jenerateit.modelaccess.ModelAccessOptions)
    */
   @Override
   public void init(ModelAccessOptions options) {
      // A null argument keeps the earlier options. Otherwise keys are merged and later values
      // replace earlier ones.
      if (options != null) {
         maOptions.putAll(options);
      }
   }

   /*
    * (non-Javadoc)
    * @see org.jenerateit.modelaccess.ModelAccessI#open()
    */
   @Override
   public Object open() {
      // Only sets a flag; no resources are acquired or held.
      open = true;
      return this;
   }

   /*
    * (non-Javadoc)
    * @see org.jenerateit.modelaccess.ModelAccessI#isOpen()
    */
   @Override
   public boolean isOpen() {
      return open;
   }

   /*
    * (non-Javadoc)
    * @see org.jenerateit.modelaccess.ModelAccessI#close()
    */
   @Override
   public void close() {
      open = false;
   }

   /*
    * (non-Javadoc)
    * @see org.jenerateit.modelaccess.ModelAccessI#isProgram()
    */
   @Override
   public boolean isProgram() {
      return false;
   }

   /*
    * (non-Javadoc)
    * @see org.jenerateit.modelaccess.MessageProviderModelAccess#selectElements(java.util.Collection)
    */
   @Override
   public void selectElements(Collection<?> elements) {
      // since this model access works with generator specific root elements we don't need to implement this method
   }

   /*
    * (non-Javadoc)
    * @see org.jenerateit.modelaccess.ModelAccessI#getName()
    */
   @Override
   public String getName() {
      return this.getClass().getSimpleName();
   }

   /*
    * (non-Javadoc)
    * @see org.jenerateit.modelaccess.ModelAccessI#getDescription()
    */
   @Override
   public String getDescription() {
      return "model access to load OpenAPI specifications, from a repository or sent by a cloud connector";
   }

   /*
    * (non-Javadoc)
    * @see org.jenerateit.modelaccess.BaseModelAccess#loadElements(java.io.InputStream, org.jenerateit.modelaccess.ModelAccessOptions)
    */
   @Override
   protected Collection<?> loadElements(InputStream inputStream, ModelAccessOptions options)
           throws ModelAccessException {

      if (inputStream == null) {
         throw new NullPointerException("The input for a model access must not be null");
      }

      // Insertion order is kept, so a WSDL file comes before its XSD files. Objects already
      // present are not added twice.
      Collection<Object> result = new LinkedHashSet<Object>();

      // Options are merged into the shared instance options, so they stay in effect for later
      // loads.
      if (options != null) {
         if (this.maOptions != null) {
            this.maOptions.putAll(options);
         }
      }

      // Closing the zip stream also closes the caller's input stream.
      try (ZipInputStream zipInputStream = new ZipInputStream(inputStream)) {

         ZipEntry zipEntry = null;

         // A new directory on every call. Entries are flattened into it by file name.
         Path tempPath = Files.createTempDirectory("wsdl");

         File wsdlFile = null;
         String shortNameOfWsdlFile = null;
         String wsdlFileAsString = null;

         LinkedHashMap<String, File> xsdFiles = new LinkedHashMap<>();

         while ((zipEntry = zipInputStream.getNextEntry()) != null) {

            // ignore all folders and files that contain no extension
            if (zipEntry.getName().indexOf(".") < 0) continue;

            // ignore all other extensions then the relevant ones
            if (
                   !(zipEntry.getName().endsWith(".wsdl") || zipEntry.getName().endsWith(".wsdl2") || zipEntry.getName().endsWith(".xsd"))
            ) {
               continue;
            }

            // Example: "schemas/common/types.xsd" gives longName "schemas/common/types", shortName
            // "types" and extension "xsd".
            int fileExtIndex = zipEntry.getName().lastIndexOf(".");
            String longName = zipEntry.getName().substring(0, fileExtIndex);
            String shortName = longName.substring(longName.lastIndexOf("/") + 1);
            String extension = zipEntry.getName().substring(fileExtIndex + 1);

            String shortNameWithExt = shortName + "." + extension;

            // create a file in the temporary directory
            File tempFile = new File(tempPath.toAbsolutePath() + "/" + shortName + "."+ extension);

            byte[] fileContent = getByteArrayContentOfZipEntry(zipInputStream, zipEntry);

            // The content is decoded as UTF-8 whatever the file declares, and it is written back
            // as UTF-8.
            String fileAsString = new String(fileContent, StandardCharsets.UTF_8);

            BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(tempFile), StandardCharsets.UTF_8));
            writer.write(fileAsString);
            writer.flush();
            writer.close();

            // this is the wsdl file, the starting point for all further processing
            if (extension.startsWith("wsdl")) {
               if (wsdlFile != null) {
                  throw new ModelAccessException("Found more than one WSDL file in the input. Only one WSDL file is allowed as input for the generator. Please check your configuration.");
               }
               wsdlFile = tempFile;
               shortNameOfWsdlFile = shortName;
               wsdlFileAsString = fileAsString;
            } else if (extension.equals("xsd")) {
               // The key is the bare file name, which writeCollectorXsd uses as "./name" in its
               // imports.
               xsdFiles.put(shortNameWithExt, tempFile);
            }
         }

         // If the zip has neither a WSDL nor an XSD entry, the result is empty and no exception is
         // thrown.
         if (wsdlFile == null) {
            // here we suppress the exception, because it might be possible that only xsd files are
            // used for generation
            if (!xsdFiles.isEmpty()) {

               // in this case we don't have a starting wsdl file containing the imported schemas,
               // therefore we generate a dummy xsd file (COLLECTOR.xsd), that imports all xsd files found in the input stream.
               // This enables a correct processing of cross-references between the schemas.
               File collectorXsdFile = writeCollectorXsd(tempPath, xsdFiles);
               if (collectorXsdFile == null) {
                  throw new ModelAccessException("Could not write the COLLECTOR.xml file that is needed to properly resolve XML schemas in XSD files.");
               }

               LinkedHashMap<String, XsdFile> xsdFileMap = new LinkedHashMap<>();

               XmlSchemaCollection schemaCollection = new XmlSchemaCollection();
               // Relative "./name.xsd" imports in the collector resolve against the temp
               // directory, where the entries were written.
               schemaCollection.setBaseUri(tempPath.toString());
               InputStream is = new FileInputStream(collectorXsdFile);
               XmlSchema xmlSchema = schemaCollection.read(new StreamSource(is));

               // There is no owning WSDL and no parent here. The collector itself is not added;
               // only the files it reaches end up in the map.
               collectNestedSchemaExternals(null, null, xmlSchema, xsdFileMap);

               // The map is keyed by source URI, so each file appears once.
               result.addAll(xsdFileMap.values());
            }
         } else {
            String versionInfo = null;

            // check if we've got a different version than 2.0. Then convert to 2.0, because Woden does only work with that version.
            if (wsdlFileAsString.indexOf("endpoint ") > 0) {
               versionInfo = "WSDL 2.0";
            } else {
               // if we get a WSDL1.0/1.1 spec as input, we convert it firstly to WSDL 2.0, because that's
               // the only version Woden does work with.
               versionInfo = "WSDL 1.x, converted to WSDL 2.0";
               Convert convert = new Convert();
               try {
                  // The converter writes a new file into the temp directory. Its content then
                  // replaces the original WSDL, so the reader below uses the same path and
                  // relative imports still resolve.
                  String newFileName = convert.convertFile(null, wsdlFile.getAbsolutePath(), tempPath.toAbsolutePath().toString(), true, true);
                  Path pathOfConversionResult = Paths.get(tempPath.toAbsolutePath().toString(), newFileName);
                  byte[] contentOfConversionResult = Files.readAllBytes(pathOfConversionResult);
                  String fileAsString = new String(contentOfConversionResult, StandardCharsets.UTF_8);
                  BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(wsdlFile), StandardCharsets.UTF_8));
                  writer.write(fileAsString);
                  writer.flush();
                  writer.close();

               } catch (WSDLException ex) {
                  ex.printStackTrace();
                  throw new ModelAccessException("could not convert WSDL file of version 1.0/1.1 to version 2.0", ex);
               } catch (Throwable th) {
                  th.printStackTrace();
                  throw new ModelAccessException("could not convert WSDL file of version 1.0/1.1 to version 2.0", th);
               }
            }

            WSDLFactory factory = WSDLFactory.newInstance();
            WSDLReader reader = factory.newWSDLReader();
            reader.setFeature("http://ws.apache.org/woden/features/validation", true);

            // Read the WSDL file, which should trigger an chain of further retrieval of the imported XSD files
            Description description = reader.readWSDL(wsdlFile.getAbsolutePath());

            // If there is no description, the result stays empty.
            if (description != null) {

               Map<String, XsdFile> xsdFilesThroughSchemaImports = new LinkedHashMap<>();

               // Enrich the description result with some additional information.
               // This step is necessary, because Woden does not provide this information
               final WsdlFile wsdlFileForResult = new WsdlFile(description);
               // Details carry the version text chosen above, including whether the file was
               // converted.
               wsdlFileForResult.setDetails(versionInfo);
               wsdlFileForResult.setName(shortNameOfWsdlFile);
               result.add(wsdlFileForResult);

               // This is a helper model object which most information is influenced by "Woden"
               DescriptionElement descriptionElement = description.toElement();

               // We need to create all schema XSD objects that make our model entries for the imports in the "types" tag
               TypesElement typesElementOfDescElement = descriptionElement.getTypesElement();

               Schema[] schemas = typesElementOfDescElement.getSchemas();
               for (Schema schema : schemas) {
                  // The WsdlFile is both owner and parent of the top-level imports. One map is
                  // shared across all inline schemas, so a file imported by several of them is
                  // created once.
                  collectNestedSchemaExternals(wsdlFileForResult, wsdlFileForResult, schema.getSchemaDefinition(), xsdFilesThroughSchemaImports);
               }

               result.addAll(wsdlFileForResult.getAllXsdFiles());

            }
         }

      } catch (IOException ex) {
         throw new ModelAccessException("an input/output problem occurred during processing of generator input for a generator that uses the WSDL model access", ex);
      } catch (org.apache.woden.WSDLException ex) {
         throw new ModelAccessException("a problem has been found in the WSDL/XSD files, fault code:" + ex.getFaultCode()+", location:"+ex.getLocation(), ex);
      }

      return result;
   }

   /**
    * Walks the schema's externals depth first and creates one XsdFile per source URI. wsdlFile
    * becomes the owner of each new file. wsdlOrXsdFile, when not null, gets each direct external
    * added as a child.
    */
   private void collectNestedSchemaExternals(WsdlFile wsdlFile, AbstractFile wsdlOrXsdFile, XmlSchema schemaDefinition, Map<String, XsdFile> xsdFiles) {

      List<XmlSchemaExternal> schemaExternals = schemaDefinition.getExternals();
      for (XmlSchemaExternal schemaExternal : schemaExternals) {

         // Externals without a location or with an http(s) location are skipped, along with
         // anything they import.
         if (!isNotAFile(schemaExternal)) {

            // the same file may be imported under different schema locations (e.g. "common.xsd" and "./common.xsd")
            XsdFile xsdFile = xsdFiles.get(schemaExternal.getSchema().getSourceURI());
            if (xsdFile == null) {
               xsdFile = new XsdFile();
               xsdFile.setXmlSchema(schemaExternal.getSchema());
               xsdFile.setSchemaLocation(schemaExternal.getSchemaLocation());
               // The file is registered before descending, so a cycle of imports finds it in the
               // map and stops.
               xsdFiles.put(schemaExternal.getSchema().getSourceURI(), xsdFile);
               xsdFile.setWsdlFile(wsdlFile);
               normalizeXsdFileName(xsdFile);
               // descend into a file only once, files may import or include each other
               collectNestedSchemaExternals(wsdlFile, xsdFile, schemaExternal.getSchema(), xsdFiles);
            }

            if (wsdlOrXsdFile != null) {
               // This also runs for files already known, so a file imported by several parents
               // shows up in each parent's list.
               wsdlOrXsdFile.getXsdFiles().add(xsdFile);
            }
         }
      }
   }

   /**
    * The name runs up to the first dot of the last path segment. Example: "../common/types.v2.xsd"
    * gives "types".
    */
   private String normalizeXsdFileName(XsdFile xsdFile) {
      String schemaLocation = xsdFile.getSchemaLocation();

      final int startOfFileNameWithExtension = schemaLocation.lastIndexOf("/");
      final String fileNameWithExtension = schemaLocation.substring(startOfFileNameWithExtension + 1);
      final String shortName = fileNameWithExtension.split("[.]")[0];
      xsdFile.setName(shortName);
      return shortName;
   }

   private boolean isNotAFile(XmlSchemaExternal schemaExternal) {
      // an import may give only a namespace, without a schema location
      String schemaLocation = schemaExternal.getSchemaLocation();
      if (schemaLocation == null || schemaLocation.isEmpty()) return true;
      // at runtime we might get an external like "schemaLocation=http:www.google.com/schema/reporting/v2011" - what could we do with that ???
      return schemaLocation.startsWith("http:") || schemaLocation.startsWith("https:");
   }

   /**
    * Write a collector xsd file that imports all the given xsd files.
    * Importing them into one new file lets the schema reader resolve the cross references between the different
    * schema files.
    *
    * @param tempPath absolute temp path to search and work with files
    * @param xsdFiles the xsd files found in the input
    * @return the written collector file
    */
   private File writeCollectorXsd(Path tempPath, LinkedHashMap<String, File> xsdFiles) {
      // Each input file is parsed once, only to read its target namespace for the import element.
      final String lineSep = System.lineSeparator();
      final StringBuilder collectorXsd = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>").append(lineSep);
      collectorXsd.append("<xs:schema xmlns:xs=\"http://www.w3.org/2001/XMLSchema\">").append(lineSep);
      // An empty map gives a schema with no imports.
      if (!xsdFiles.isEmpty()) {
         XmlSchemaCollection schemaCollection = new XmlSchemaCollection();
         schemaCollection.setBaseUri(tempPath.toString());
         for (Map.Entry<String, File> entry : xsdFiles.entrySet()) {
            String shortFileNameWithExt = entry.getKey();
            String shortFileNameCurrentDirAndExt = "./" + shortFileNameWithExt;

            InputStream is = null;
            try {
               is = new FileInputStream(entry.getValue());
            } catch (FileNotFoundException e) {
               e.printStackTrace();
            }
            XmlSchema xmlSchema = schemaCollection.read(new StreamSource(is));

            String targetNamespace = xmlSchema.getTargetNamespace();

            collectorXsd.append("    <xs:import namespace=\"")
                    .append(targetNamespace)
                    .append("\" schemaLocation=\"")
                    .append(shortFileNameCurrentDirAndExt)
                    .append("\" />")
                    .append(lineSep);
         }
      }
      collectorXsd.append("</xs:schema>").append(lineSep);

      // A fixed name inside the temp directory that holds the flattened entries.
      File tempFile = new File(tempPath.toAbsolutePath() +  "/COLLECTOR.xsd");
      try (OutputStreamWriter writer = new OutputStreamWriter(new FileOutputStream(tempFile), StandardCharsets.UTF_8)) {
         writer.write(collectorXsd.toString());
      } catch (FileNotFoundException ex) {
         ex.printStackTrace();
         throw new ModelAccessException("could not write COLLECTOR.xsd file", ex);
      } catch (IOException ex) {
         ex.printStackTrace();
         throw new ModelAccessException("could not write COLLECTOR.xsd file", ex);
      }
      // Returns the file or throws; this method never returns null.
      return tempFile;
   }

   private void collectAllImportedSchemas(XmlSchema xmlSchema, Collection<XmlSchemaExternal> allImportedSchemas) {
      for (XmlSchemaExternal xmlSchemaExternal : xmlSchema.getExternals()) {
         allImportedSchemas.add(xmlSchemaExternal);
         collectAllImportedSchemas(xmlSchemaExternal.getSchema(), allImportedSchemas);
      }
   }

}
