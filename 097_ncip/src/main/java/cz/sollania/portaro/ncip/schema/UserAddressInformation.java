/*
 * JAXB binding of one address entry of a user: a role code plus a physical and an electronic
 * address. They are marshalled as UserAddressRoleType, PhysicalAddress and ElectronicAddress, in
 * that order. The two address fields are independent of each other, and either or both may be
 * null, which drops the corresponding element.
 */
package cz.sollania.portaro.ncip.schema;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

/**
 * The NCIP element UserAddressInformation, with only the members the responder reads or fills.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {"userAddressRoleType", "physicalAddress", "electronicAddress"})
@XmlRootElement(name = "UserAddressInformation")
public class UserAddressInformation {

	// The role of this address as a scheme-coded value, held as text plus the scheme it comes
	// from.
	@XmlElement(name = "UserAddressRoleType")
	protected SchemeValuePair userAddressRoleType;
	// Nested element bound to the PhysicalAddress type; null leaves it out.
	@XmlElement(name = "PhysicalAddress")
	protected PhysicalAddress physicalAddress;
	// Nested element bound to the ElectronicAddress type; null leaves it out.
	@XmlElement(name = "ElectronicAddress")
	protected ElectronicAddress electronicAddress;

	public SchemeValuePair getUserAddressRoleType() {
		return userAddressRoleType;
	}

	public void setUserAddressRoleType(SchemeValuePair userAddressRoleType) {
		this.userAddressRoleType = userAddressRoleType;
	}

	public PhysicalAddress getPhysicalAddress() {
		return physicalAddress;
	}

	public void setPhysicalAddress(PhysicalAddress physicalAddress) {
		this.physicalAddress = physicalAddress;
	}

	public ElectronicAddress getElectronicAddress() {
		return electronicAddress;
	}

	public void setElectronicAddress(ElectronicAddress electronicAddress) {
		this.electronicAddress = electronicAddress;
	}
}
