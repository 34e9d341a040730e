/*
 * JAXB binding for a PromptOutput element. Field access means the two protected fields themselves
 * are marshalled, as the children AuthenticationPromptData and then AuthenticationPromptType in
 * propOrder sequence. The empty type name makes the element's type anonymous.
 */
package cz.sollania.portaro.ncip.schema;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

/**
 * The NCIP element PromptOutput, with only the members the responder reads or fills.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {"authenticationPromptData", "authenticationPromptType"})
@XmlRootElement(name = "PromptOutput")
public class PromptOutput {

	// Plain prompt text, neither trimmed nor checked. A null value leaves the element out of the
	// output.
	@XmlElement(name = "AuthenticationPromptData")
	protected String authenticationPromptData;
	// Typed as SchemeValuePair, so it is written as element text with an optional namespaced
	// Scheme attribute.
	@XmlElement(name = "AuthenticationPromptType")
	protected SchemeValuePair authenticationPromptType;

	public String getAuthenticationPromptData() {
		return authenticationPromptData;
	}

	public void setAuthenticationPromptData(String authenticationPromptData) {
		this.authenticationPromptData = authenticationPromptData;
	}

	public SchemeValuePair getAuthenticationPromptType() {
		return authenticationPromptType;
	}

	public void setAuthenticationPromptType(SchemeValuePair authenticationPromptType) {
		this.authenticationPromptType = authenticationPromptType;
	}
}
