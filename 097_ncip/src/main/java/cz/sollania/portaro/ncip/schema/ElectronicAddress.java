/*
 * JAXB binding for one electronic address, a type and the address text, marshalled
 * ElectronicAddressType then ElectronicAddressData by direct field access, with null fields
 * omitted.
 */
package cz.sollania.portaro.ncip.schema;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

/**
 * The NCIP element ElectronicAddress, with only the members the responder reads or fills.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {"electronicAddressType", "electronicAddressData"})
@XmlRootElement(name = "ElectronicAddress")
public class ElectronicAddress {

	@XmlElement(name = "ElectronicAddressType")
	protected SchemeValuePair electronicAddressType;
	// Free text stored as given; no format check is made against the type, so the caller has to
	// keep the two consistent.
	@XmlElement(name = "ElectronicAddressData")
	protected String electronicAddressData;

	public SchemeValuePair getElectronicAddressType() {
		return electronicAddressType;
	}

	public void setElectronicAddressType(SchemeValuePair electronicAddressType) {
		this.electronicAddressType = electronicAddressType;
	}

	public String getElectronicAddressData() {
		return electronicAddressData;
	}

	public void setElectronicAddressData(String electronicAddressData) {
		this.electronicAddressData = electronicAddressData;
	}
}
