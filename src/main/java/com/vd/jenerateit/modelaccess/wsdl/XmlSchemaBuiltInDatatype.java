/*
 * Lists the XML Schema built-in datatypes by their schema names and records, for each derived
 * type, its base type and whether it is a list type, so the constants form a derivation tree
 * rooted at the primitive types. fromString finds a constant by schema name through a map filled
 * once when the enum class is initialised.
 */
package com.vd.jenerateit.modelaccess.wsdl;

import java.util.HashMap;
import java.util.Map;

public enum XmlSchemaBuiltInDatatype {
   STRING("string"),
   BOOLEAN("boolean"),
   DECIMAL("decimal"),
   FLOAT("float"),
   DOUBLE("double"),
   DURATION("duration"),
   DATE_TIME("dateTime"),
   TIME("time"),
   DATE("date"),
   G_YEAR_MONTH("gYearMonth"),
   G_YEAR("gYear"),
   G_MONTH_DAY("gMonthDay"),
   G_DAY("gDay"),
   G_MONTH("gMonth"),
   HEX_BINARY("hexBinary"),
   BASE_64_BINARY("base64Binary"),
   ANY_URI("anyURI"),
   Q_NAME("QName"),
   NOTATION("NOTATION"),
   /**
    * From here on, each constant names its base type, which must be declared above it, because a
    * constant cannot refer to one that is not yet initialised.
    */
   NORMALIZED_STRING("normalizedString", STRING),
   TOKEN("token", NORMALIZED_STRING),
   LANGUAGE("language", TOKEN),
   NMTOKEN("NMTOKEN", TOKEN),
   /**
    * The true flag marks list types: NMTOKENS is a whitespace-separated list of NMTOKEN values
    * rather than a restriction of it.
    */
   NMTOKENS("NMTOKENS", NMTOKEN, true),
   NAME("Name", TOKEN),
   NC_NAME("NCName", NAME),
   ID("ID", NC_NAME),
   IDREF("IDREF", NC_NAME),
   IDREFS("IDREFS", IDREF, true),
   ENTITY("ENTITY", NC_NAME),
   ENTITIES("ENTITIES", ENTITY, true),
   INTEGER("integer", DECIMAL),
   NON_POSITIVE_INTEGER("nonPositiveInteger", INTEGER),
   NEGATIVE_INTEGER("negativeInteger", NON_POSITIVE_INTEGER),
   LONG("long", INTEGER),
   INT("int", LONG),
   SHORT("short", INT),
   BYTE("byte", SHORT),
   NON_NEGATIVE_INTEGER("nonNegativeInteger", INTEGER),
   UNSIGNED_LONG("unsignedLong", NON_NEGATIVE_INTEGER),
   UNSIGNED_INT("unsignedInt", UNSIGNED_LONG),
   UNSIGNED_SHORT("unsignedShort", UNSIGNED_INT),
   UNSIGNED_BYTE("unsignedByte", UNSIGNED_SHORT),
   POSITIVE_INTEGER("positiveInteger", NON_NEGATIVE_INTEGER);

   private static final Map<String, XmlSchemaBuiltInDatatype> stringToEnum = new HashMap<String, XmlSchemaBuiltInDatatype>();

   // Initialize map from constant name to enum constant
   static {
      for(XmlSchemaBuiltInDatatype enumEntry : values()) {
          // Keys are the schema names, not the constant names, so "dateTime" finds DATE_TIME while
          // "DATE_TIME" finds nothing; lookups are case-sensitive.
          stringToEnum.put(enumEntry.getName(), enumEntry);
      }
   }

   /**
    * Returns null for any unknown name, and also for null, since a HashMap lookup with no null key
    * gives null.
    */
   public static XmlSchemaBuiltInDatatype fromString(String name) {
       return stringToEnum.get(name);
   }

   private final String name;
   private final XmlSchemaBuiltInDatatype derivedFrom;
   private final boolean derivedByList;

   XmlSchemaBuiltInDatatype(String name) {
      this.name = name;
      derivedFrom = null;
      derivedByList = false;
   }

   XmlSchemaBuiltInDatatype(String name, XmlSchemaBuiltInDatatype derivedFrom) {
      this.name = name;
      this.derivedFrom = derivedFrom;
      derivedByList = false;
   }

   XmlSchemaBuiltInDatatype(String name, XmlSchemaBuiltInDatatype derivedFrom, boolean derivedByList) {
      this.name = name;
      this.derivedFrom = derivedFrom;
      this.derivedByList = derivedByList;
   }

   public String getName() {
      return name;
   }

   public XmlSchemaBuiltInDatatype getDerivedFrom() {
      return derivedFrom;
   }

   public boolean isDerivedByList() {
      return derivedByList;
   }

} // enum XmlSchemaBuiltInDatatype
