package cz.sollania.portaro.ncip.schema;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlSchemaType;
import jakarta.xml.bind.annotation.XmlType;

import java.math.BigInteger;

/**
 * Gives a count of loaned items, optionally narrowed to one circulation status and one use
 * restriction.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
		"circulationStatus",
		"itemUseRestrictionType",
		"loanedItemCountValue",
		"ext"
})
@XmlRootElement(name = "LoanedItemsCount")
public class LoanedItemsCount {

	@XmlElement(name = "CirculationStatus")
	protected SchemeValuePair circulationStatus;
	@XmlElement(name = "ItemUseRestrictionType")
	protected SchemeValuePair itemUseRestrictionType;
	// The count is required and typed nonNegativeInteger, and BigInteger carries it without a size
	// limit. This class does not check the sign itself, so the caller must keep the value at zero
	// or above.
	@XmlElement(name = "LoanedItemCountValue", required = true)
	@XmlSchemaType(name = "nonNegativeInteger")
	protected BigInteger loanedItemCountValue;
	// Ext comes after the count element, as propOrder fixes.
	@XmlElement(name = "Ext")
	protected Ext ext;

	/**
	 * Gets the value of the circulationStatus property.
	 * 
	 * @return possible object is {@link SchemeValuePair }
	 * 
	 */
	public SchemeValuePair getCirculationStatus() {
		return circulationStatus;
	}

	/**
	 * Sets the value of the circulationStatus property.
	 * 
	 * @param value allowed object is {@link SchemeValuePair }
	 * 
	 */
	public void setCirculationStatus(SchemeValuePair value) {
		this.circulationStatus = value;
	}

	/**
	 * Gets the value of the itemUseRestrictionType property.
	 * 
	 * @return possible object is {@link SchemeValuePair }
	 * 
	 */
	public SchemeValuePair getItemUseRestrictionType() {
		return itemUseRestrictionType;
	}

	/**
	 * Sets the value of the itemUseRestrictionType property.
	 * 
	 * @param value allowed object is {@link SchemeValuePair }
	 * 
	 */
	public void setItemUseRestrictionType(SchemeValuePair value) {
		this.itemUseRestrictionType = value;
	}

	/**
	 * Gets the value of the loanedItemCountValue property.
	 * 
	 * @return possible object is {@link BigInteger }
	 * 
	 */
	public BigInteger getLoanedItemCountValue() {
		return loanedItemCountValue;
	}

	/**
	 * Sets the value of the loanedItemCountValue property.
	 * 
	 * @param value allowed object is {@link BigInteger }
	 * 
	 */
	public void setLoanedItemCountValue(BigInteger value) {
		this.loanedItemCountValue = value;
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
