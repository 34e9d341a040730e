/*
 * JAXB binding for one agency address together with its role. The marshaller accesses the fields
 * directly and writes AgencyAddressRoleType before PhysicalAddress. Null fields produce no
 * element, and the getters return null when the incoming XML lacked that child.
 */
package cz.sollania.portaro.ncip.schema;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

/**
 * The NCIP element AgencyAddressInformation, with only the members the responder reads or fills.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {"agencyAddressRoleType", "physicalAddress"})
@XmlRootElement(name = "AgencyAddressInformation")
public class AgencyAddressInformation {

	@XmlElement(name = "AgencyAddressRoleType")
	protected SchemeValuePair agencyAddressRoleType;
	// Nested object that callers must create and set before filling its parts, because the getter
	// never creates one.
	@XmlElement(name = "PhysicalAddress")
	protected PhysicalAddress physicalAddress;

	public SchemeValuePair getAgencyAddressRoleType() {
		return agencyAddressRoleType;
	}

	public void setAgencyAddressRoleType(SchemeValuePair agencyAddressRoleType) {
		this.agencyAddressRoleType = agencyAddressRoleType;
	}

	public PhysicalAddress getPhysicalAddress() {
		return physicalAddress;
	}

	public void setPhysicalAddress(PhysicalAddress physicalAddress) {
		this.physicalAddress = physicalAddress;
	}
}
