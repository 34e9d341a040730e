/*
 * JAXB binding for the optional data about an item: its bibliographic description, use
 * restrictions, circulation status, hold queue length, item description, locations and due date.
 * The marshaller reads the fields directly, writes them in the propOrder sequence and leaves out
 * null ones. The single-valued members have a getter and a setter. The two repeating ones,
 * restrictions and locations, have only a getter that creates the list on demand, so callers fill
 * them by adding to it.
 */
package cz.sollania.portaro.ncip.schema;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;
import javax.xml.datatype.XMLGregorianCalendar;

/**
 * The NCIP element ItemOptionalFields, with only the members the responder reads or fills.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {"bibliographicDescription", "itemUseRestrictionType", "circulationStatus", "holdQueueLength", "itemDescription", "location", "dateDue"})
@XmlRootElement(name = "ItemOptionalFields")
public class ItemOptionalFields {

	@XmlElement(name = "BibliographicDescription")
	protected BibliographicDescription bibliographicDescription;
	// Repeats once per restriction; an empty list writes no elements.
	@XmlElement(name = "ItemUseRestrictionType")
	protected List<SchemeValuePair> itemUseRestrictionType;
	@XmlElement(name = "CirculationStatus")
	protected SchemeValuePair circulationStatus;
	@XmlElement(name = "HoldQueueLength")
	protected BigInteger holdQueueLength;
	@XmlElement(name = "ItemDescription")
	protected ItemDescription itemDescription;
	@XmlElement(name = "Location")
	protected List<Location> location;
	// Null means no DateDue element is written; fill it from a DatatypeFactory when the item has a
	// due date.
	@XmlElement(name = "DateDue")
	protected XMLGregorianCalendar dateDue;

	public BibliographicDescription getBibliographicDescription() {
		return bibliographicDescription;
	}

	public void setBibliographicDescription(BibliographicDescription bibliographicDescription) {
		this.bibliographicDescription = bibliographicDescription;
	}

	public List<SchemeValuePair> getItemUseRestrictionType() {
		if (itemUseRestrictionType == null) {
			itemUseRestrictionType = new ArrayList<>();
		}
		return itemUseRestrictionType;
	}

	public SchemeValuePair getCirculationStatus() {
		return circulationStatus;
	}

	public void setCirculationStatus(SchemeValuePair circulationStatus) {
		this.circulationStatus = circulationStatus;
	}

	public BigInteger getHoldQueueLength() {
		return holdQueueLength;
	}

	public void setHoldQueueLength(BigInteger holdQueueLength) {
		this.holdQueueLength = holdQueueLength;
	}

	public ItemDescription getItemDescription() {
		return itemDescription;
	}

	public void setItemDescription(ItemDescription itemDescription) {
		this.itemDescription = itemDescription;
	}

	// Same lazy creation as the restriction list, so adding through the returned list is the only
	// way to set locations.
	public List<Location> getLocation() {
		if (location == null) {
			location = new ArrayList<>();
		}
		return location;
	}

	public XMLGregorianCalendar getDateDue() {
		return dateDue;
	}

	public void setDateDue(XMLGregorianCalendar dateDue) {
		this.dateDue = dateDue;
	}
}
