/*
 * JAXB binding that identifies one item by a type and a value string, marshalled
 * ItemIdentifierType then ItemIdentifierValue through direct field access, with null fields
 * omitted.
 */
package cz.sollania.portaro.ncip.schema;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

/**
 * The NCIP element ItemId, with only the members the responder reads or fills.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {"itemIdentifierType", "itemIdentifierValue"})
@XmlRootElement(name = "ItemId")
public class ItemId {

	// A null type is omitted from the output, leaving only the value element.
	@XmlElement(name = "ItemIdentifierType")
	protected SchemeValuePair itemIdentifierType;
	// Stored as given with no trimming or case change, so lookups that use it see the exact text
	// received.
	@XmlElement(name = "ItemIdentifierValue")
	protected String itemIdentifierValue;

	public SchemeValuePair getItemIdentifierType() {
		return itemIdentifierType;
	}

	public void setItemIdentifierType(SchemeValuePair itemIdentifierType) {
		this.itemIdentifierType = itemIdentifierType;
	}

	public String getItemIdentifierValue() {
		return itemIdentifierValue;
	}

	public void setItemIdentifierValue(String itemIdentifierValue) {
		this.itemIdentifierValue = itemIdentifierValue;
	}
}
