/*
 * Binds a PhysicalAddress with an UnstructuredAddress and a type scheme value. propOrder writes
 * UnstructuredAddress first and the type second, and both fields stay null when their elements are
 * absent.
 */
package cz.sollania.portaro.ncip.schema;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

/**
 * The NCIP element PhysicalAddress, with only the members the responder reads or fills.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {"unstructuredAddress", "physicalAddressType"})
@XmlRootElement(name = "PhysicalAddress")
public class PhysicalAddress {

	@XmlElement(name = "UnstructuredAddress")
	protected UnstructuredAddress unstructuredAddress;
	@XmlElement(name = "PhysicalAddressType")
	protected SchemeValuePair physicalAddressType;

	public UnstructuredAddress getUnstructuredAddress() {
		return unstructuredAddress;
	}

	public void setUnstructuredAddress(UnstructuredAddress unstructuredAddress) {
		this.unstructuredAddress = unstructuredAddress;
	}

	// The type is a SchemeValuePair, the same shape these bindings use for other typed values such
	// as LocationType.
	public SchemeValuePair getPhysicalAddressType() {
		return physicalAddressType;
	}

	public void setPhysicalAddressType(SchemeValuePair physicalAddressType) {
		this.physicalAddressType = physicalAddressType;
	}
}
