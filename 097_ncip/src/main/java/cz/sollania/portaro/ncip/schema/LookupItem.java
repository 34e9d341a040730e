package cz.sollania.portaro.ncip.schema;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

import java.util.ArrayList;
import java.util.List;

/**
 * A request to look up one item, identified either by ItemId or by a RequestId, neither of which
 * is required here, together with the element types wanted.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
		"initiationHeader",
		"itemId",
		"requestId",
		"itemElementType",
		"currentBorrowerDesired",
		"currentRequestersDesired",
		"ext"
})
@XmlRootElement(name = "LookupItem")
public class LookupItem {

	@XmlElement(name = "InitiationHeader")
	protected InitiationHeader initiationHeader;
	@XmlElement(name = "ItemId")
	protected ItemId itemId;
	@XmlElement(name = "RequestId")
	protected RequestId requestId;
	// Repeated ItemElementType values select which item details come back. The list stays null
	// until first read.
	@XmlElement(name = "ItemElementType")
	protected List<SchemeValuePair> itemElementType;
	// These are empty marker elements whose presence asks for the current borrower or the
	// requesters to be included.
	@XmlElement(name = "CurrentBorrowerDesired")
	protected CurrentBorrowerDesired currentBorrowerDesired;
	@XmlElement(name = "CurrentRequestersDesired")
	protected CurrentRequestersDesired currentRequestersDesired;
	@XmlElement(name = "Ext")
	protected Ext ext;

	/**
	 * Gets the value of the initiationHeader property.
	 * 
	 * @return possible object is {@link InitiationHeader }
	 * 
	 */
	public InitiationHeader getInitiationHeader() {
		return initiationHeader;
	}

	/**
	 * Sets the value of the initiationHeader property.
	 * 
	 * @param value allowed object is {@link InitiationHeader }
	 * 
	 */
	public void setInitiationHeader(InitiationHeader value) {
		this.initiationHeader = value;
	}

	/**
	 * Gets the value of the itemId property.
	 * 
	 * @return possible object is {@link ItemId }
	 * 
	 */
	public ItemId getItemId() {
		return itemId;
	}

	/**
	 * Sets the value of the itemId property.
	 * 
	 * @param value allowed object is {@link ItemId }
	 * 
	 */
	public void setItemId(ItemId value) {
		this.itemId = value;
	}

	/**
	 * Gets the value of the requestId property.
	 * 
	 * @return possible object is {@link RequestId }
	 * 
	 */
	public RequestId getRequestId() {
		return requestId;
	}

	/**
	 * Sets the value of the requestId property.
	 * 
	 * @param value allowed object is {@link RequestId }
	 * 
	 */
	public void setRequestId(RequestId value) {
		this.requestId = value;
	}

	/**
	 * Gets the value of the itemElementType property.
	 * 
	 * <p>
	 * This accessor method returns a reference to the live list, not a
	 * snapshot. Therefore any modification you make to the returned list
	 * will be present inside the JAXB object. This is why there is not a
	 * <CODE>set</CODE> method for the itemElementType property.
	 * 
	 * <p>
	 * For example, to add a new item, do as follows:
	 * 
	 * <pre>
	 * getItemElementType().add(newItem);
	 * </pre>
	 * 
	 * 
	 * <p>
	 * Objects of the following type(s) are allowed in the list
	 * {@link SchemeValuePair }
	 * 
	 * 
	 */
	public List<SchemeValuePair> getItemElementType() {
		// The list is created on first access, so callers add element types through the live list.
		if (itemElementType == null) {
			itemElementType = new ArrayList<SchemeValuePair>();
		}
		return this.itemElementType;
	}

	/**
	 * Gets the value of the currentBorrowerDesired property.
	 * 
	 * @return possible object is {@link CurrentBorrowerDesired }
	 * 
	 */
	public CurrentBorrowerDesired getCurrentBorrowerDesired() {
		return currentBorrowerDesired;
	}

	/**
	 * Sets the value of the currentBorrowerDesired property.
	 * 
	 * @param value allowed object is {@link CurrentBorrowerDesired }
	 * 
	 */
	public void setCurrentBorrowerDesired(CurrentBorrowerDesired value) {
		this.currentBorrowerDesired = value;
	}

	/**
	 * Gets the value of the currentRequestersDesired property.
	 * 
	 * @return possible object is {@link CurrentRequestersDesired }
	 * 
	 */
	public CurrentRequestersDesired getCurrentRequestersDesired() {
		return currentRequestersDesired;
	}

	/**
	 * Sets the value of the currentRequestersDesired property.
	 * 
	 * @param value allowed object is {@link CurrentRequestersDesired }
	 * 
	 */
	public void setCurrentRequestersDesired(CurrentRequestersDesired value) {
		this.currentRequestersDesired = value;
	}

	/**
	 * Gets the value of the ext property.
	 * 
	 * @return possible object is {@link Ext }
	 * 
	 */
	public Ext getExt() {
		return ext;
	}

	/**
	 * Sets the value of the ext property.
	 * 
	 * @param value allowed object is {@link Ext }
	 * 
	 */
	public void setExt(Ext value) {
		this.ext = value;
	}

}
