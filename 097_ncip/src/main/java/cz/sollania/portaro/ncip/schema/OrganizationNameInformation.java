/*
 * Pairs an organization name string with its type, a scheme value. JAXB writes
 * OrganizationNameType before OrganizationName as propOrder sets, and skips either one when it is
 * null.
 */
package cz.sollania.portaro.ncip.schema;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

/**
 * The NCIP element OrganizationNameInformation, with only the members the responder reads or fills.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {"organizationNameType", "organizationName"})
@XmlRootElement(name = "OrganizationNameInformation")
public class OrganizationNameInformation {

	@XmlElement(name = "OrganizationNameType")
	protected SchemeValuePair organizationNameType;
	@XmlElement(name = "OrganizationName")
	protected String organizationName;

	public SchemeValuePair getOrganizationNameType() {
		return organizationNameType;
	}

	public void setOrganizationNameType(SchemeValuePair organizationNameType) {
		this.organizationNameType = organizationNameType;
	}

	// Returns the name text as read, without trimming; null when the OrganizationName element was
	// missing.
	public String getOrganizationName() {
		return organizationName;
	}

	public void setOrganizationName(String organizationName) {
		this.organizationName = organizationName;
	}
}
