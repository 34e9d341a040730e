/*
 * JAXB binding of one privilege that a user holds at an agency: the agency, a privilege type code,
 * an optional validity period and a text description, marshalled in that order. Getters and
 * setters pass values through unchanged. The class checks neither that the from date precedes the
 * to date nor that either date is set.
 */
package cz.sollania.portaro.ncip.schema;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

import javax.xml.datatype.XMLGregorianCalendar;

/**
 * The NCIP element UserPrivilege, with only the members the responder reads or fills.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {"agencyId", "agencyUserPrivilegeType", "validFromDate", "validToDate", "userPrivilegeDescription"})
@XmlRootElement(name = "UserPrivilege")
public class UserPrivilege {

	// The agency owning the privilege, as a scheme-coded value.
	@XmlElement(name = "AgencyId")
	protected SchemeValuePair agencyId;
	// The privilege type as a scheme-coded value, written directly after the agency.
	@XmlElement(name = "AgencyUserPrivilegeType")
	protected SchemeValuePair agencyUserPrivilegeType;
	// Start of the validity period; null leaves ValidFromDate out.
	@XmlElement(name = "ValidFromDate")
	protected XMLGregorianCalendar validFromDate;
	// End of the validity period; null leaves ValidToDate out.
	@XmlElement(name = "ValidToDate")
	protected XMLGregorianCalendar validToDate;
	// Free text describing the privilege, always written last.
	@XmlElement(name = "UserPrivilegeDescription")
	protected String userPrivilegeDescription;

	public SchemeValuePair getAgencyId() {
		return agencyId;
	}

	public void setAgencyId(SchemeValuePair agencyId) {
		this.agencyId = agencyId;
	}

	public SchemeValuePair getAgencyUserPrivilegeType() {
		return agencyUserPrivilegeType;
	}

	public void setAgencyUserPrivilegeType(SchemeValuePair agencyUserPrivilegeType) {
		this.agencyUserPrivilegeType = agencyUserPrivilegeType;
	}

	public XMLGregorianCalendar getValidFromDate() {
		return validFromDate;
	}

	public void setValidFromDate(XMLGregorianCalendar validFromDate) {
		this.validFromDate = validFromDate;
	}

	public XMLGregorianCalendar getValidToDate() {
		return validToDate;
	}

	public void setValidToDate(XMLGregorianCalendar validToDate) {
		this.validToDate = validToDate;
	}

	public String getUserPrivilegeDescription() {
		return userPrivilegeDescription;
	}

	public void setUserPrivilegeDescription(String userPrivilegeDescription) {
		this.userPrivilegeDescription = userPrivilegeDescription;
	}
}
