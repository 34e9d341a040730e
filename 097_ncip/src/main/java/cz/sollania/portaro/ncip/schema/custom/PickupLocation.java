/*
 * Marshals a pickup location string as the PickupLocation element, reusing the scheme/value pair
 * shape.
 */
package cz.sollania.portaro.ncip.schema.custom;

import cz.sollania.portaro.ncip.schema.SchemeValuePair;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlRootElement;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement(name = "PickupLocation")
public class PickupLocation extends SchemeValuePair {

    public PickupLocation() {
    }

    public PickupLocation(String value) {
        // The string is stored as given; this constructor sets no scheme.
        setValue(value);
    }

}
