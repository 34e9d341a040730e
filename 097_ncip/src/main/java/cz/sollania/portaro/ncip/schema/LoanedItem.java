/*
 * Binds one LoanedItem element of a user lookup reply to four fields that JAXB reads and writes
 * directly, because field access is set; the getters and setters serve Java callers only. On
 * marshal the children come out in propOrder order, ItemId then DateDue, Title and Ext, and any
 * field left null is left out.
 */
package cz.sollania.portaro.ncip.schema;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

import javax.xml.datatype.XMLGregorianCalendar;

/**
 * The NCIP element LoanedItem, with only the members the responder reads or fills.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {"itemId", "dateDue", "title", "ext"})
@XmlRootElement(name = "LoanedItem")
public class LoanedItem {

	@XmlElement(name = "ItemId")
	protected ItemId itemId;
	@XmlElement(name = "DateDue")
	protected XMLGregorianCalendar dateDue;
	@XmlElement(name = "Title")
	protected String title;
	@XmlElement(name = "Ext")
	protected Ext ext;

	public ItemId getItemId() {
		return itemId;
	}

	public void setItemId(ItemId itemId) {
		this.itemId = itemId;
	}

	// DateDue is written in whatever lexical form the XMLGregorianCalendar holds, so the fields
	// and time zone a caller sets are exactly what appear in the XML.
	public XMLGregorianCalendar getDateDue() {
		return dateDue;
	}

	public void setDateDue(XMLGregorianCalendar dateDue) {
		this.dateDue = dateDue;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public Ext getExt() {
		return ext;
	}

	public void setExt(Ext ext) {
		this.ext = ext;
	}
}
