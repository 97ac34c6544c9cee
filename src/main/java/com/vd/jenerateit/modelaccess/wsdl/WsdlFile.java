package com.vd.jenerateit.modelaccess.wsdl;

import java.util.Iterator;

import org.apache.woden.wsdl20.Description;
import org.apache.ws.commons.schema.XmlSchema;
import org.apache.ws.commons.schema.XmlSchemaType;

/**
 * Representation of a WSDL file. In contrast to the simple XsdFile there
 * are some more attributes and related objects to consider for a WSDL file.
 *
 */
public class WsdlFile extends AbstractFile {

	private final Description description;

	public WsdlFile(Description description) {
		this.description = description;
	}

	public Description getDescription() {
		return description;
	}

	/**
	 * Finds the XsdFile whose schema is the parent of the given type. Schemas are compared by
	 * identity, and the result is null when no collected file holds that schema.
	 */
	public XsdFile getXsdFile(XmlSchemaType xmlSchemaType) {

		XmlSchema xmlSchema = xmlSchemaType.getParent();
		Iterator<XsdFile> iterator = getAllXsdFiles().iterator();
		while (iterator.hasNext()) {
			XsdFile xsdFile = iterator.next();
			if (xsdFile.getXmlSchema() == xmlSchema) {
				return xsdFile;
			}
		}

		return null;
	}

}
