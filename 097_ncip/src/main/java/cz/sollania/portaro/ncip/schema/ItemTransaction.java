package cz.sollania.portaro.ncip.schema;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

import java.util.ArrayList;
import java.util.List;

/**
 * Describes who currently holds the item and who is waiting for it. It has at most one borrower
 * but any number of requesters.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
		"currentBorrower",
		"currentRequester",
		"ext"
})
@XmlRootElement(name = "ItemTransaction")
public class ItemTransaction {

	@XmlElement(name = "CurrentBorrower")
	protected CurrentBorrower currentBorrower;
	// Repeated CurrentRequester elements unmarshal into this list in document order.
	@XmlElement(name = "CurrentRequester")
	protected List<CurrentRequester> currentRequester;
	@XmlElement(name = "Ext")
	protected Ext ext;

	/**
	 * Gets the value of the currentBorrower property.
	 * 
	 * @return possible object is {@link CurrentBorrower }
	 * 
	 */
	public CurrentBorrower getCurrentBorrower() {
		return currentBorrower;
	}

	/**
	 * Sets the value of the currentBorrower property.
	 * 
	 * @param value allowed object is {@link CurrentBorrower }
	 * 
	 */
	public void setCurrentBorrower(CurrentBorrower value) {
		this.currentBorrower = value;
	}

	/**
	 * Gets the value of the currentRequester property.
	 * 
	 * <p>
	 * This accessor method returns a reference to the live list, not a
	 * snapshot. Therefore any modification you make to the returned list
	 * will be present inside the JAXB object. This is why there is not a
	 * <CODE>set</CODE> method for the currentRequester property.
	 * 
	 * <p>
	 * For example, to add a new item, do as follows:
	 * 
	 * <pre>
	 * getCurrentRequester().add(newItem);
	 * </pre>
	 * 
	 * 
	 * <p>
	 * Objects of the following type(s) are allowed in the list
	 * {@link CurrentRequester }
	 * 
	 * 
	 */
	public List<CurrentRequester> getCurrentRequester() {
		// The list is created lazily so callers can add requesters without a setter. Returning the
		// live list means additions are marshalled.
		if (currentRequester == null) {
			currentRequester = new ArrayList<CurrentRequester>();
		}
		return this.currentRequester;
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
