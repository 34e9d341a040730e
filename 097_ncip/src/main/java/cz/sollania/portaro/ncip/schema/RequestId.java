/*
 * JAXB binding of a RequestId element whose single child, RequestIdentifierValue, is mapped to one
 * String field through field access.
 */
package cz.sollania.portaro.ncip.schema;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

/**
 * The NCIP element RequestId, with only the members the responder reads or fills.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {"requestIdentifierValue"})
@XmlRootElement(name = "RequestId")
public class RequestId {

	// Raw text of the identifier, neither trimmed nor validated. It is null when the child element
	// is absent.
	@XmlElement(name = "RequestIdentifierValue")
	protected String requestIdentifierValue;

	public String getRequestIdentifierValue() {
		return requestIdentifierValue;
	}

	public void setRequestIdentifierValue(String requestIdentifierValue) {
		this.requestIdentifierValue = requestIdentifierValue;
	}
}
