/*
 * Tests the WSDL model access by driving it the way the generator framework does. Each test zips
 * classpath resources under a model/ folder, takes the model access from a new provider, calls
 * init and open, and then calls load with null options. The result is copied into a list so that
 * the tests can assert positions: they expect the WSDL file first, then the XSD files in zip
 * order. One test also starts the provider through its OSGi component descriptor instead of
 * calling it directly.
 */
package com.vd.jenerateit.modelaccess.wsdl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.woden.wsdl20.Interface;
import org.apache.ws.commons.schema.XmlSchema;
import org.apache.ws.commons.schema.constants.Constants;
import org.jenerateit.modelaccess.BaseModelAccess;
import org.jenerateit.modelaccess.ModelAccessException;
import org.jenerateit.modelaccess.ModelAccessOptions;
import org.jenerateit.modelaccess.ModelAccessProviderI;
import org.junit.Test;
import org.osgi.service.component.ComponentContext;
import org.w3c.dom.Element;

public class WsdlModelAccessTest {

   /**
    * Gets the model access as the framework does and hands it a zip of the given test resources.
    */
   private static List<Object> load(String... resources) throws IOException {
      ByteArrayOutputStream bytes = new ByteArrayOutputStream();
      try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
         for (String resource : resources) {
            zip.putNextEntry(new ZipEntry("model/" + resource));
            // getResourceAsStream gives null for a missing resource, so every name passed to load
            // must exist on the test classpath.
            try (InputStream in = WsdlModelAccessTest.class.getResourceAsStream("/" + resource)) {
               in.transferTo(zip);
            }
         }
      }
      // load returns a Collection, so it is copied into a List to allow get(index) on the
      // elements.
      return new ArrayList<Object>(open().load(new ByteArrayInputStream(bytes.toByteArray()), null));
   }

   private static BaseModelAccess open() {
      // The cast is needed because load is declared on BaseModelAccess, not on ModelAccessI.
      BaseModelAccess modelAccess = (BaseModelAccess) new WsdlModelAccessProvider().getModelAccess();
      modelAccess.init(new ModelAccessOptions());
      modelAccess.open();
      return modelAccess;
   }

   private static String interfaceName(WsdlFile wsdlFile) {
      Interface[] interfaces = wsdlFile.getDescription().getInterfaces();
      // Only single-interface descriptions can use this helper, because it fails on any other
      // count.
      assertEquals(1, interfaces.length);
      return interfaces[0].getName().getLocalPart();
   }

   /**
    * Does what the OSGi runtime does with the component descriptor: creates the implementation, checks the service
    * it provides and calls its activate and deactivate methods.
    */
   @Test
   public void componentDescriptorStartsTheProvider() throws Exception {
      Element component = DocumentBuilderFactory.newInstance().newDocumentBuilder()
            .parse(getClass().getResourceAsStream("/OSGI-INF/WsdlModelAccessProvider.xml")).getDocumentElement();
      // Only the first matching child element is read, so the descriptor is expected to declare
      // one implementation and one provided interface.
      Class<?> implementation = Class.forName(attribute(component, "implementation", "class"));
      Object provider = implementation.getConstructor().newInstance();
      assertTrue(Class.forName(attribute(component, "provide", "interface")).isInstance(provider));

      // The activate method named in the descriptor is looked up with the (ComponentContext, Map)
      // signature and called with a null context and an empty map.
      implementation.getMethod(component.getAttribute("activate"), ComponentContext.class, Map.class)
            .invoke(provider, null, new HashMap<String, Object>());
      assertTrue(((ModelAccessProviderI) provider).getModelAccess() instanceof WsdlModelAccess);
      // The (Object) cast passes one null argument to the varargs invoke instead of a null
      // argument array.
      implementation.getMethod(component.getAttribute("deactivate"), ComponentContext.class).invoke(provider, (Object) null);
   }

   private static String attribute(Element component, String element, String attribute) {
      return ((Element) component.getElementsByTagName(element).item(0)).getAttribute(attribute);
   }

   @Test
   public void wsdl20WithNestedImports() throws IOException {
      // booking20.wsdl also imports a namespace without a schema location
      List<Object> result = load("booking20.wsdl", "a.xsd", "b.xsd");

      // Three elements for three zip entries: the WSDL import of a namespace without a schema
      // location adds no element.
      assertEquals(3, result.size());
      WsdlFile wsdlFile = (WsdlFile) result.get(0);
      assertEquals("booking20", wsdlFile.getName());
      assertEquals("WSDL 2.0", wsdlFile.getDetails());
      assertEquals("BookingInterface", interfaceName(wsdlFile));
      XsdFile a = (XsdFile) result.get(1);
      XsdFile b = (XsdFile) result.get(2);
      assertEquals("a", a.getName());
      assertEquals("b", b.getName());
      // b is imported only through a, yet both XSD files point back to the same WsdlFile object.
      assertSame(wsdlFile, a.getWsdlFile());
      assertSame(wsdlFile, b.getWsdlFile());
      assertTrue(a.getXsdFiles().contains(b));
   }

   @Test
   public void wsdl11IsConvertedTo20() throws IOException {
      List<Object> result = load("booking11.wsdl", "a.xsd", "b.xsd");

      WsdlFile wsdlFile = (WsdlFile) result.get(0);
      // A WSDL 1.x input is marked as converted, and its port type shows up as the WSDL 2.0
      // interface (BookingPortType).
      assertEquals("WSDL 1.x, converted to WSDL 2.0", wsdlFile.getDetails());
      assertEquals("BookingPortType", interfaceName(wsdlFile));
      assertEquals("a", ((XsdFile) result.get(1)).getName());
   }

   @Test
   public void xsdFilesOnly() throws IOException {
      // a.xsd and b.xsd import each other
      List<Object> result = load("b.xsd", "a.xsd");

      // Without a WSDL file, the XSD files are the only elements and keep the zip order, b before
      // a.
      assertEquals(2, result.size());
      XsdFile b = (XsdFile) result.get(0);
      XsdFile a = (XsdFile) result.get(1);
      assertEquals("b", b.getName());
      assertEquals("a", a.getName());
      assertEquals("urn:example:b", b.getXmlSchema().getTargetNamespace());
      // The mutual import resolves to the same XsdFile object that load returned, not to a new
      // copy.
      assertSame(b, a.getXsdFiles().iterator().next());
   }

   @Test
   public void inputErrors() throws IOException {
      // Two WSDL files in one zip and a WSDL that cannot be read must each raise
      // ModelAccessException.
      for (String[] resources : new String[][] { { "booking20.wsdl", "booking11.wsdl" }, { "broken.wsdl" } }) {
         try {
            load(resources);
            fail("no ModelAccessException for " + String.join(", ", resources));
         } catch (ModelAccessException ex) {
            // expected
         }
      }
      try {
         // A null input stream is expected to fail with NullPointerException, not with
         // ModelAccessException.
         open().load(null, null);
         fail("no NullPointerException for a null input");
      } catch (NullPointerException ex) {
         // expected
      }
      // A zip holding no WSDL or XSD entry gives an empty result instead of an error.
      assertTrue(load("notes.txt").isEmpty());
   }

   @Test
   public void xsdFileOfType() throws IOException {
      List<Object> result = load("booking20.wsdl", "a.xsd", "b.xsd");
      WsdlFile wsdlFile = (WsdlFile) result.get(0);
      XsdFile b = (XsdFile) result.get(2);
      XmlSchema schemaB = b.getXmlSchema();

      // getXsdFile maps a schema type to the loaded XSD file that defines it; Address is defined
      // in b.xsd.
      assertSame(b, wsdlFile.getXsdFile(schemaB.getTypeByName("Address")));
      // xs:string is taken from the schema collection through getParent and belongs to no loaded
      // file, so the lookup gives null.
      assertNull(wsdlFile.getXsdFile(schemaB.getParent().getTypeByQName(Constants.XSD_STRING)));
   }

   @Test
   public void builtInDatatypes() {
      XmlSchemaBuiltInDatatype type = XmlSchemaBuiltInDatatype.fromString("int");
      assertSame(XmlSchemaBuiltInDatatype.INT, type);
      // Each getDerivedFrom step goes one level up the chain int, long, integer, decimal.
      assertSame(XmlSchemaBuiltInDatatype.LONG, type.getDerivedFrom());
      assertSame(XmlSchemaBuiltInDatatype.INTEGER, type.getDerivedFrom().getDerivedFrom());
      assertSame(XmlSchemaBuiltInDatatype.DECIMAL, type.getDerivedFrom().getDerivedFrom().getDerivedFrom());
      assertTrue(XmlSchemaBuiltInDatatype.fromString("IDREFS").isDerivedByList());
      assertTrue(XmlSchemaBuiltInDatatype.fromString("NMTOKENS").isDerivedByList());
      // An unknown name gives null rather than throwing.
      assertNull(XmlSchemaBuiltInDatatype.fromString("unknown"));
   }

}
