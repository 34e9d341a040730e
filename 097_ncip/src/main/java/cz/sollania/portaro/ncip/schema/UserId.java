/*
 * JAXB binding of a user identifier: the owning agency, the identifier type and the value, written
 * in that order.
 */
package cz.sollania.portaro.ncip.schema;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

/**
 * The NCIP element UserId, with only the members the responder reads or fills.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {"agencyId", "userIdentifierType", "userIdentifierValue"})
@XmlRootElement(name = "UserId")
public class UserId {

	// The agency as a scheme-coded value; null omits AgencyId.
	@XmlElement(name = "AgencyId")
	protected SchemeValuePair agencyId;
	// The type code as a SchemeValuePair, whose toString returns only its value text.
	@XmlElement(name = "UserIdentifierType")
	protected SchemeValuePair userIdentifierType;
	// The identifier itself as plain text. It is not trimmed here, so whitespace inside the XML
	// element reaches callers unchanged.
	@XmlElement(name = "UserIdentifierValue")
	protected String userIdentifierValue;

	public SchemeValuePair getAgencyId() {
		return agencyId;
	}

	public void setAgencyId(SchemeValuePair agencyId) {
		this.agencyId = agencyId;
	}

	public SchemeValuePair getUserIdentifierType() {
		return userIdentifierType;
	}

	public void setUserIdentifierType(SchemeValuePair userIdentifierType) {
		this.userIdentifierType = userIdentifierType;
	}

	public String getUserIdentifierValue() {
		return userIdentifierValue;
	}

	public void setUserIdentifierValue(String userIdentifierValue) {
		this.userIdentifierValue = userIdentifierValue;
	}
}
