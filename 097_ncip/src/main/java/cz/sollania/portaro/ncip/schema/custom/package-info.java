/**
 * Binds every class in this package to the NCIP namespace and namespace-qualifies all their
 * elements.
 */
@XmlSchema(namespace = "http://www.niso.org/2008/ncip", elementFormDefault = XmlNsForm.QUALIFIED)
package cz.sollania.portaro.ncip.schema.custom;

import jakarta.xml.bind.annotation.XmlNsForm;
import jakarta.xml.bind.annotation.XmlSchema;
