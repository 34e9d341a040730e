/*
 * Describes one prompt for authentication input by two scheme values, the input type and the data
 * format type. JAXB fills the fields directly and writes them in propOrder order, input type
 * first.
 */
package cz.sollania.portaro.ncip.schema;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

/**
 * The NCIP element PromptInput, with only the members the responder reads or fills.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {"authenticationInputType", "authenticationDataFormatType"})
@XmlRootElement(name = "PromptInput")
public class PromptInput {

	// Both fields share the SchemeValuePair type, so swapping the two setters still compiles but
	// writes each value under the other element's name.
	@XmlElement(name = "AuthenticationInputType")
	protected SchemeValuePair authenticationInputType;
	@XmlElement(name = "AuthenticationDataFormatType")
	protected SchemeValuePair authenticationDataFormatType;

	public SchemeValuePair getAuthenticationInputType() {
		return authenticationInputType;
	}

	public void setAuthenticationInputType(SchemeValuePair authenticationInputType) {
		this.authenticationInputType = authenticationInputType;
	}

	// Null when the element had no AuthenticationDataFormatType.
	public SchemeValuePair getAuthenticationDataFormatType() {
		return authenticationDataFormatType;
	}

	public void setAuthenticationDataFormatType(SchemeValuePair authenticationDataFormatType) {
		this.authenticationDataFormatType = authenticationDataFormatType;
	}
}
