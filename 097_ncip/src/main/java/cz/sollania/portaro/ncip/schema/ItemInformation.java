/*
 * JAXB binding that pairs an item id with its optional fields, written ItemId then
 * ItemOptionalFields via direct field access.
 */
package cz.sollania.portaro.ncip.schema;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

/**
 * The NCIP element ItemInformation, with only the members the responder reads or fills.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {"itemId", "itemOptionalFields"})
@XmlRootElement(name = "ItemInformation")
public class ItemInformation {

	@XmlElement(name = "ItemId")
	protected ItemId itemId;
	// Null until a caller sets one, so code that fills optional data must create an
	// ItemOptionalFields and set it here first; received XML without this child also leaves it
	// null.
	@XmlElement(name = "ItemOptionalFields")
	protected ItemOptionalFields itemOptionalFields;

	public ItemId getItemId() {
		return itemId;
	}

	public void setItemId(ItemId itemId) {
		this.itemId = itemId;
	}

	public ItemOptionalFields getItemOptionalFields() {
		return itemOptionalFields;
	}

	public void setItemOptionalFields(ItemOptionalFields itemOptionalFields) {
		this.itemOptionalFields = itemOptionalFields;
	}
}
