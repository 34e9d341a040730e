/*
 * Wraps a placement date in a scheme/value pair written as the DatePlaced element; the empty
 * constructor serves JAXB unmarshalling.
 */
package cz.sollania.portaro.ncip.schema.custom;

import cz.sollania.portaro.ncip.schema.SchemeValuePair;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlRootElement;

import javax.xml.datatype.XMLGregorianCalendar;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement(name = "DatePlaced")
public class DatePlaced extends SchemeValuePair {

    public DatePlaced() {
    }

    public DatePlaced(XMLGregorianCalendar date) {
        // Only the lexical text from toXMLFormat is kept, and a null date throws
        // NullPointerException.
        setValue(date.toXMLFormat());
    }

}
