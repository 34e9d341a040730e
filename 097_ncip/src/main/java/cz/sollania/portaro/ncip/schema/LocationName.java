/*
 * Holds the LocationNameInstance children of a LocationName element as a list, one entry per child
 * in document order.
 */
package cz.sollania.portaro.ncip.schema;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

import java.util.ArrayList;
import java.util.List;

/**
 * The NCIP element LocationName, with only the members the responder reads or fills.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {"locationNameInstance"})
@XmlRootElement(name = "LocationName")
public class LocationName {

	@XmlElement(name = "LocationNameInstance")
	protected List<LocationNameInstance> locationNameInstance;

	// Creates the list on first read and returns the live list, so callers add instances to it
	// rather than set a list; an empty list writes no child elements.
	public List<LocationNameInstance> getLocationNameInstance() {
		if (locationNameInstance == null) {
			locationNameInstance = new ArrayList<>();
		}
		return locationNameInstance;
	}
}
