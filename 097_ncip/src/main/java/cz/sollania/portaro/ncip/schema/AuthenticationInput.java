/*
 * JAXB binding for one piece of authentication input, the data string and its type, marshalled as
 * AuthenticationInputData then AuthenticationInputType by direct field access. Neither field is
 * checked for presence.
 */
package cz.sollania.portaro.ncip.schema;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

/**
 * The NCIP element AuthenticationInput, with only the members the responder reads or fills.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {"authenticationInputData", "authenticationInputType"})
@XmlRootElement(name = "AuthenticationInput")
public class AuthenticationInput {

	// Plain string with no encoding, trimming or masking applied here, so whatever is set is
	// marshalled as given; if it is unset, the element is omitted.
	@XmlElement(name = "AuthenticationInputData")
	protected String authenticationInputData;
	// A null type leaves this element out even when the data is present.
	@XmlElement(name = "AuthenticationInputType")
	protected SchemeValuePair authenticationInputType;

	public String getAuthenticationInputData() {
		return authenticationInputData;
	}

	public void setAuthenticationInputData(String authenticationInputData) {
		this.authenticationInputData = authenticationInputData;
	}

	public SchemeValuePair getAuthenticationInputType() {
		return authenticationInputType;
	}

	public void setAuthenticationInputType(SchemeValuePair authenticationInputType) {
		this.authenticationInputType = authenticationInputType;
	}
}
