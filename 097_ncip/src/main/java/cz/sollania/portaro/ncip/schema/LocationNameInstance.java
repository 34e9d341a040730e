/*
 * Binds one LocationNameInstance, a level number paired with a name string, written level first as
 * propOrder gives.
 */
package cz.sollania.portaro.ncip.schema;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

import java.math.BigInteger;

/**
 * The NCIP element LocationNameInstance, with only the members the responder reads or fills.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {"locationNameLevel", "locationNameValue"})
@XmlRootElement(name = "LocationNameInstance")
public class LocationNameInstance {

	// As a BigInteger this takes any integer the element text carries, without overflow; the class
	// puts no range on it, so zero or negative values pass through unchanged.
	@XmlElement(name = "LocationNameLevel")
	protected BigInteger locationNameLevel;
	@XmlElement(name = "LocationNameValue")
	protected String locationNameValue;

	public BigInteger getLocationNameLevel() {
		return locationNameLevel;
	}

	public void setLocationNameLevel(BigInteger locationNameLevel) {
		this.locationNameLevel = locationNameLevel;
	}

	// Null when the element had no LocationNameValue.
	public String getLocationNameValue() {
		return locationNameValue;
	}

	public void setLocationNameValue(String locationNameValue) {
		this.locationNameValue = locationNameValue;
	}
}
