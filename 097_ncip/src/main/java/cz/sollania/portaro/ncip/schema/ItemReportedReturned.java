/*
 * Binds the ItemReportedReturned element for JAXB. It holds the date and time an item was reported
 * returned, followed by an optional extension, in the order propOrder gives. The fields are bound
 * directly.
 */
package cz.sollania.portaro.ncip.schema;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlSchemaType;
import jakarta.xml.bind.annotation.XmlType;

import javax.xml.datatype.XMLGregorianCalendar;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "dateReportedReturned",
    "ext"
})
@XmlRootElement(name = "ItemReportedReturned")
public class ItemReportedReturned {

    // Required in the schema and written as xsd:dateTime. Nothing here rejects a null value, so it
    // should be set before marshalling.
    @XmlElement(name = "DateReportedReturned", required = true)
    @XmlSchemaType(name = "dateTime")
    protected XMLGregorianCalendar dateReportedReturned;
    @XmlElement(name = "Ext")
    protected Ext ext;

    public XMLGregorianCalendar getDateReportedReturned() {
        return dateReportedReturned;
    }

    public void setDateReportedReturned(XMLGregorianCalendar value) {
        this.dateReportedReturned = value;
    }

    public Ext getExt() {
        return ext;
    }

    public void setExt(Ext value) {
        this.ext = value;
    }

}
