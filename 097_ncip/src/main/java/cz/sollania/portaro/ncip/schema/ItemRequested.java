package cz.sollania.portaro.ncip.schema;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlSchemaType;
import jakarta.xml.bind.annotation.XmlType;

import javax.xml.datatype.XMLGregorianCalendar;

/**
 * Maps the ItemRequested message for JAXB through fields, not accessors. The propOrder list fixes
 * the child element order on output, so a new field has to be added to it in schema order.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
		"initiationHeader",
		"userId",
		"itemId",
		"bibliographicId",
		"requestId",
		"requestType",
		"requestScopeType",
		"shippingInformation",
		"earliestDateNeeded",
		"needBeforeDate",
		"pickupLocation",
		"pickupExpiryDate",
		"dateOfUserRequest",
		"dateAvailable",
		"itemOptionalFields",
		"userOptionalFields",
		"ext"
})
@XmlRootElement(name = "ItemRequested")
public class ItemRequested {

	// Optional header. It is left null and not written when absent.
	@XmlElement(name = "InitiationHeader")
	protected InitiationHeader initiationHeader;
	// Marked required, so the schema generated from this class demands UserId. JAXB itself does
	// not reject a null value when marshalling.
	@XmlElement(name = "UserId", required = true)
	protected UserId userId;
	// ItemId and BibliographicId are both optional here. A request can name a specific item or
	// only the bibliographic record.
	@XmlElement(name = "ItemId")
	protected ItemId itemId;
	@XmlElement(name = "BibliographicId")
	protected BibliographicId bibliographicId;
	@XmlElement(name = "RequestId")
	protected RequestId requestId;
	// RequestType and RequestScopeType are required scheme/value pairs. The scheme qualifies how
	// the value is to be read.
	@XmlElement(name = "RequestType", required = true)
	protected SchemeValuePair requestType;
	@XmlElement(name = "RequestScopeType", required = true)
	protected SchemeValuePair requestScopeType;
	@XmlElement(name = "ShippingInformation")
	protected ShippingInformation shippingInformation;
	// The dateTime schema type makes these calendars marshal as full xsd:dateTime values, with any
	// timezone kept as set.
	@XmlElement(name = "EarliestDateNeeded")
	@XmlSchemaType(name = "dateTime")
	protected XMLGregorianCalendar earliestDateNeeded;
	@XmlElement(name = "NeedBeforeDate")
	@XmlSchemaType(name = "dateTime")
	protected XMLGregorianCalendar needBeforeDate;
	@XmlElement(name = "PickupLocation")
	protected SchemeValuePair pickupLocation;
	@XmlElement(name = "PickupExpiryDate")
	@XmlSchemaType(name = "dateTime")
	protected XMLGregorianCalendar pickupExpiryDate;
	// This is the date the user asked for the item, which is separate from the date the item
	// became available below.
	@XmlElement(name = "DateOfUserRequest")
	@XmlSchemaType(name = "dateTime")
	protected XMLGregorianCalendar dateOfUserRequest;
	@XmlElement(name = "DateAvailable")
	@XmlSchemaType(name = "dateTime")
	protected XMLGregorianCalendar dateAvailable;
	// The optional field groups carry extra item and user detail when the responder includes it.
	@XmlElement(name = "ItemOptionalFields")
	protected ItemOptionalFields itemOptionalFields;
	@XmlElement(name = "UserOptionalFields")
	protected UserOptionalFields userOptionalFields;
	// Ext is the extension hook. It comes last in propOrder, after all standard elements.
	@XmlElement(name = "Ext")
	protected Ext ext;

	/**
	 * Gets the value of the initiationHeader property.
	 * 
	 * @return possible object is {@link InitiationHeader }
	 * 
	 */
	public InitiationHeader getInitiationHeader() {
		return initiationHeader;
	}

	/**
	 * Sets the value of the initiationHeader property.
	 * 
	 * @param value allowed object is {@link InitiationHeader }
	 * 
	 */
	public void setInitiationHeader(InitiationHeader value) {
		this.initiationHeader = value;
	}

	/**
	 * Gets the value of the userId property.
	 * 
	 * @return possible object is {@link UserId }
	 * 
	 */
	public UserId getUserId() {
		return userId;
	}

	/**
	 * Sets the value of the userId property.
	 * 
	 * @param value allowed object is {@link UserId }
	 * 
	 */
	public void setUserId(UserId value) {
		this.userId = value;
	}

	/**
	 * Gets the value of the itemId property.
	 * 
	 * @return possible object is {@link ItemId }
	 * 
	 */
	public ItemId getItemId() {
		return itemId;
	}

	/**
	 * Sets the value of the itemId property.
	 * 
	 * @param value allowed object is {@link ItemId }
	 * 
	 */
	public void setItemId(ItemId value) {
		this.itemId = value;
	}

	/**
	 * Gets the value of the bibliographicId property.
	 * 
	 * @return possible object is {@link BibliographicId }
	 * 
	 */
	public BibliographicId getBibliographicId() {
		return bibliographicId;
	}

	/**
	 * Sets the value of the bibliographicId property.
	 * 
	 * @param value allowed object is {@link BibliographicId }
	 * 
	 */
	public void setBibliographicId(BibliographicId value) {
		this.bibliographicId = value;
	}

	/**
	 * Gets the value of the requestId property.
	 * 
	 * @return possible object is {@link RequestId }
	 * 
	 */
	public RequestId getRequestId() {
		return requestId;
	}

	/**
	 * Sets the value of the requestId property.
	 * 
	 * @param value allowed object is {@link RequestId }
	 * 
	 */
	public void setRequestId(RequestId value) {
		this.requestId = value;
	}

	/**
	 * Gets the value of the requestType property.
	 * 
	 * @return possible object is {@link SchemeValuePair }
	 * 
	 */
	public SchemeValuePair getRequestType() {
		return requestType;
	}

	/**
	 * Sets the value of the requestType property.
	 * 
	 * @param value allowed object is {@link SchemeValuePair }
	 * 
	 */
	public void setRequestType(SchemeValuePair value) {
		this.requestType = value;
	}

	/**
	 * Gets the value of the requestScopeType property.
	 * 
	 * @return possible object is {@link SchemeValuePair }
	 * 
	 */
	public SchemeValuePair getRequestScopeType() {
		return requestScopeType;
	}

	/**
	 * Sets the value of the requestScopeType property.
	 * 
	 * @param value allowed object is {@link SchemeValuePair }
	 * 
	 */
	public void setRequestScopeType(SchemeValuePair value) {
		this.requestScopeType = value;
	}

	/**
	 * Gets the value of the shippingInformation property.
	 * 
	 * @return possible object is {@link ShippingInformation }
	 * 
	 */
	public ShippingInformation getShippingInformation() {
		return shippingInformation;
	}

	/**
	 * Sets the value of the shippingInformation property.
	 * 
	 * @param value allowed object is {@link ShippingInformation }
	 * 
	 */
	public void setShippingInformation(ShippingInformation value) {
		this.shippingInformation = value;
	}

	/**
	 * Gets the value of the earliestDateNeeded property.
	 * 
	 * @return possible object is {@link XMLGregorianCalendar }
	 * 
	 */
	public XMLGregorianCalendar getEarliestDateNeeded() {
		return earliestDateNeeded;
	}

	/**
	 * Sets the value of the earliestDateNeeded property.
	 * 
	 * @param value allowed object is {@link XMLGregorianCalendar }
	 * 
	 */
	public void setEarliestDateNeeded(XMLGregorianCalendar value) {
		this.earliestDateNeeded = value;
	}

	/**
	 * Gets the value of the needBeforeDate property.
	 * 
	 * @return possible object is {@link XMLGregorianCalendar }
	 * 
	 */
	public XMLGregorianCalendar getNeedBeforeDate() {
		return needBeforeDate;
	}

	/**
	 * Sets the value of the needBeforeDate property.
	 * 
	 * @param value allowed object is {@link XMLGregorianCalendar }
	 * 
	 */
	public void setNeedBeforeDate(XMLGregorianCalendar value) {
		this.needBeforeDate = value;
	}

	/**
	 * Gets the value of the pickupLocation property.
	 * 
	 * @return possible object is {@link SchemeValuePair }
	 * 
	 */
	public SchemeValuePair getPickupLocation() {
		return pickupLocation;
	}

	/**
	 * Sets the value of the pickupLocation property.
	 * 
	 * @param value allowed object is {@link SchemeValuePair }
	 * 
	 */
	public void setPickupLocation(SchemeValuePair value) {
		this.pickupLocation = value;
	}

	/**
	 * Gets the value of the pickupExpiryDate property.
	 * 
	 * @return possible object is {@link XMLGregorianCalendar }
	 * 
	 */
	public XMLGregorianCalendar getPickupExpiryDate() {
		return pickupExpiryDate;
	}

	/**
	 * Sets the value of the pickupExpiryDate property.
	 * 
	 * @param value allowed object is {@link XMLGregorianCalendar }
	 * 
	 */
	public void setPickupExpiryDate(XMLGregorianCalendar value) {
		this.pickupExpiryDate = value;
	}

	/**
	 * Gets the value of the dateOfUserRequest property.
	 * 
	 * @return possible object is {@link XMLGregorianCalendar }
	 * 
	 */
	public XMLGregorianCalendar getDateOfUserRequest() {
		return dateOfUserRequest;
	}

	/**
	 * Sets the value of the dateOfUserRequest property.
	 * 
	 * @param value allowed object is {@link XMLGregorianCalendar }
	 * 
	 */
	public void setDateOfUserRequest(XMLGregorianCalendar value) {
		this.dateOfUserRequest = value;
	}

	/**
	 * Gets the value of the dateAvailable property.
	 * 
	 * @return possible object is {@link XMLGregorianCalendar }
	 * 
	 */
	public XMLGregorianCalendar getDateAvailable() {
		return dateAvailable;
	}

	/**
	 * Sets the value of the dateAvailable property.
	 * 
	 * @param value allowed object is {@link XMLGregorianCalendar }
	 * 
	 */
	public void setDateAvailable(XMLGregorianCalendar value) {
		this.dateAvailable = value;
	}

	/**
	 * Gets the value of the itemOptionalFields property.
	 * 
	 * @return possible object is {@link ItemOptionalFields }
	 * 
	 */
	public ItemOptionalFields getItemOptionalFields() {
		return itemOptionalFields;
	}

	/**
	 * Sets the value of the itemOptionalFields property.
	 * 
	 * @param value allowed object is {@link ItemOptionalFields }
	 * 
	 */
	public void setItemOptionalFields(ItemOptionalFields value) {
		this.itemOptionalFields = value;
	}

	/**
	 * Gets the value of the userOptionalFields property.
	 * 
	 * @return possible object is {@link UserOptionalFields }
	 * 
	 */
	public UserOptionalFields getUserOptionalFields() {
		return userOptionalFields;
	}

	/**
	 * Sets the value of the userOptionalFields property.
	 * 
	 * @param value allowed object is {@link UserOptionalFields }
	 * 
	 */
	public void setUserOptionalFields(UserOptionalFields value) {
		this.userOptionalFields = value;
	}

	/**
	 * Gets the value of the ext property.
	 * 
	 * @return possible object is {@link Ext }
	 * 
	 */
	public Ext getExt() {
		return ext;
	}

	/**
	 * Sets the value of the ext property.
	 * 
	 * @param value allowed object is {@link Ext }
	 * 
	 */
	public void setExt(Ext value) {
		this.ext = value;
	}

}
