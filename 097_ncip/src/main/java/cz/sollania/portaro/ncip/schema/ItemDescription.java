/*
 * JAXB binding for an item's call number and copy number, both plain strings written CallNumber
 * then CopyNumber through direct field access.
 */
package cz.sollania.portaro.ncip.schema;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

/**
 * The NCIP element ItemDescription, with only the members the responder reads or fills.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {"callNumber", "copyNumber"})
@XmlRootElement(name = "ItemDescription")
public class ItemDescription {

	@XmlElement(name = "CallNumber")
	protected String callNumber;
	// Kept as a string, so leading zeros or letters survive; nothing here parses it as a number.
	@XmlElement(name = "CopyNumber")
	protected String copyNumber;

	public String getCallNumber() {
		return callNumber;
	}

	public void setCallNumber(String callNumber) {
		this.callNumber = callNumber;
	}

	public String getCopyNumber() {
		return copyNumber;
	}

	public void setCopyNumber(String copyNumber) {
		this.copyNumber = copyNumber;
	}
}
