/*
 * Holds a date as the string value of a scheme/value pair marshalled as DateAvailable; the empty
 * constructor lets JAXB create instances when unmarshalling.
 */
package cz.sollania.portaro.ncip.schema.custom;

import cz.sollania.portaro.ncip.schema.SchemeValuePair;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlRootElement;

import javax.xml.datatype.XMLGregorianCalendar;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement(name = "DateAvailable")
public class DateAvailable extends SchemeValuePair {

    public DateAvailable() {
    }

    public DateAvailable(XMLGregorianCalendar date) {
        // Stores the XML Schema lexical form of the date; a null date throws NullPointerException.
        setValue(date.toXMLFormat());
    }

}
