/*
 * JAXB binding of a RenewItemResponse. The four fields are always written as ItemId, UserId,
 * DateDue and RenewalCount in propOrder sequence, whatever order the setters were called in. Any
 * field left null is omitted from the output.
 */
package cz.sollania.portaro.ncip.schema;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

import java.math.BigInteger;
import javax.xml.datatype.XMLGregorianCalendar;

/**
 * The NCIP element RenewItemResponse, with only the members the responder reads or fills.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {"itemId", "userId", "dateDue", "renewalCount"})
@XmlRootElement(name = "RenewItemResponse")
public class RenewItemResponse {

	@XmlElement(name = "ItemId")
	protected ItemId itemId;
	@XmlElement(name = "UserId")
	protected UserId userId;
	// Marshalled in its XML Schema lexical form, so a time zone part appears only if the calendar
	// has one set.
	@XmlElement(name = "DateDue")
	protected XMLGregorianCalendar dateDue;
	// BigInteger maps to an unbounded XML integer, and no range or sign check is made here.
	@XmlElement(name = "RenewalCount")
	protected BigInteger renewalCount;

	public ItemId getItemId() {
		return itemId;
	}

	public void setItemId(ItemId itemId) {
		this.itemId = itemId;
	}

	public UserId getUserId() {
		return userId;
	}

	public void setUserId(UserId userId) {
		this.userId = userId;
	}

	public XMLGregorianCalendar getDateDue() {
		return dateDue;
	}

	public void setDateDue(XMLGregorianCalendar dateDue) {
		this.dateDue = dateDue;
	}

	public BigInteger getRenewalCount() {
		return renewalCount;
	}

	public void setRenewalCount(BigInteger renewalCount) {
		this.renewalCount = renewalCount;
	}
}
