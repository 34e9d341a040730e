/*
 * Carries the earliest date needed as the string value of a scheme/value pair under
 * EarliestDateNeeded; JAXB builds instances through the empty constructor.
 */
package cz.sollania.portaro.ncip.schema.custom;

import cz.sollania.portaro.ncip.schema.SchemeValuePair;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlRootElement;

import javax.xml.datatype.XMLGregorianCalendar;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement(name = "EarliestDateNeeded")
public class EarliestDateNeeded extends SchemeValuePair {

    public EarliestDateNeeded() {
    }

    public EarliestDateNeeded(XMLGregorianCalendar date) {
        // Keeps the toXMLFormat text of the date; a null argument throws NullPointerException.
        setValue(date.toXMLFormat());
    }

}
