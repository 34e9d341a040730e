/*
 * Maps one Location element to a typed scheme value and a name. JAXB fills and writes the two
 * fields directly, with LocationType before LocationName as propOrder fixes.
 */
package cz.sollania.portaro.ncip.schema;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

/**
 * The NCIP element Location, with only the members the responder reads or fills.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {"locationType", "locationName"})
@XmlRootElement(name = "Location")
public class Location {

	@XmlElement(name = "LocationType")
	protected SchemeValuePair locationType;
	@XmlElement(name = "LocationName")
	protected LocationName locationName;

	public SchemeValuePair getLocationType() {
		return locationType;
	}

	public void setLocationType(SchemeValuePair locationType) {
		this.locationType = locationType;
	}

	// Returns null when the element had no LocationName; the named levels sit one step down, in
	// LocationName's list.
	public LocationName getLocationName() {
		return locationName;
	}

	public void setLocationName(LocationName locationName) {
		this.locationName = locationName;
	}
}
