/*
 * JAXB binding of an incoming RenewItem request. Unmarshalling fills the user and item identifiers
 * from the UserId and ItemId children, in that order. The getters return the bound objects
 * unchanged, so either one is null when its element is absent.
 */
package cz.sollania.portaro.ncip.schema;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

/**
 * The NCIP element RenewItem, with only the members the responder reads or fills.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {"userId", "itemId"})
@XmlRootElement(name = "RenewItem")
public class RenewItem {

	// Bound to the UserId class, which carries the agency, the identifier type and the value.
	@XmlElement(name = "UserId")
	protected UserId userId;
	@XmlElement(name = "ItemId")
	protected ItemId itemId;

	public UserId getUserId() {
		return userId;
	}

	public void setUserId(UserId userId) {
		this.userId = userId;
	}

	public ItemId getItemId() {
		return itemId;
	}

	public void setItemId(ItemId itemId) {
		this.itemId = itemId;
	}
}
