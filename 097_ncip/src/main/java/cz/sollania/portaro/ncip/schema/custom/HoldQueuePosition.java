/*
 * Carries a hold queue position as a decimal string inside a scheme/value pair, marshalled as the
 * HoldQueuePosition element.
 */
package cz.sollania.portaro.ncip.schema.custom;

import cz.sollania.portaro.ncip.schema.SchemeValuePair;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlRootElement;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement(name = "HoldQueuePosition")
public class HoldQueuePosition extends SchemeValuePair {

    public HoldQueuePosition() {
    }

    public HoldQueuePosition(int value) {
        // String.valueOf renders the int in decimal, so position 3 is stored as "3".
        setValue(String.valueOf(value));
    }

}
