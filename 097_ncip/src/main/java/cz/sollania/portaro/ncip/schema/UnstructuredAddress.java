/*
 * JAXB binding that pairs a coded address type with free-text address data. The type is always
 * written before the data, as propOrder dictates.
 */
package cz.sollania.portaro.ncip.schema;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

/**
 * The NCIP element UnstructuredAddress, with only the members the responder reads or fills.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {"unstructuredAddressType", "unstructuredAddressData"})
@XmlRootElement(name = "UnstructuredAddress")
public class UnstructuredAddress {

	// A SchemeValuePair, so the type code travels as element text with its scheme in the
	// namespaced Scheme attribute.
	@XmlElement(name = "UnstructuredAddressType")
	protected SchemeValuePair unstructuredAddressType;
	// The whole address as one String, with no split into lines, city or postcode.
	@XmlElement(name = "UnstructuredAddressData")
	protected String unstructuredAddressData;

	public SchemeValuePair getUnstructuredAddressType() {
		return unstructuredAddressType;
	}

	public void setUnstructuredAddressType(SchemeValuePair unstructuredAddressType) {
		this.unstructuredAddressType = unstructuredAddressType;
	}

	public String getUnstructuredAddressData() {
		return unstructuredAddressData;
	}

	public void setUnstructuredAddressData(String unstructuredAddressData) {
		this.unstructuredAddressData = unstructuredAddressData;
	}
}
