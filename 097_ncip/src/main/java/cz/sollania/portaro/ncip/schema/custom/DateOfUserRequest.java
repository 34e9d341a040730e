/*
 * Marshals a request date as DateOfUserRequest by storing it as the pair's string value; JAXB uses
 * the no-argument constructor when reading XML.
 */
package cz.sollania.portaro.ncip.schema.custom;

import cz.sollania.portaro.ncip.schema.SchemeValuePair;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlRootElement;

import javax.xml.datatype.XMLGregorianCalendar;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement(name = "DateOfUserRequest")
public class DateOfUserRequest extends SchemeValuePair {

    public DateOfUserRequest() {
    }

    public DateOfUserRequest(XMLGregorianCalendar date) {
        // The date becomes its toXMLFormat text; passing null throws NullPointerException.
        setValue(date.toXMLFormat());
    }

}
