/*
 * Carries a whole NCIP message as one object: a list of Problem entries, twenty service fields
 * paired as request and response, and the version attribute. Unmarshalling sets whichever service
 * field matches the incoming element and leaves the rest null, so a reader finds the request as
 * the non-null getter. To reply, a caller sets a response field and the version, and adds problems
 * through getProblem when a request failed. Marshalling writes the Problem entries first, then
 * every non-null service field in propOrder order, each request just before its response.
 */
package cz.sollania.portaro.ncip.schema;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlSeeAlso;
import jakarta.xml.bind.annotation.XmlType;

import cz.sollania.portaro.ncip.schema.custom.DateAvailable;
import cz.sollania.portaro.ncip.schema.custom.DateOfUserRequest;
import cz.sollania.portaro.ncip.schema.custom.DatePlaced;
import cz.sollania.portaro.ncip.schema.custom.HoldQueuePosition;
import cz.sollania.portaro.ncip.schema.custom.PickupLocation;
import cz.sollania.portaro.ncip.schema.custom.RequestStatusType;
import cz.sollania.portaro.ncip.schema.custom.RequestType;

import java.util.ArrayList;
import java.util.List;

/**
 * The NCIP root element: its version attribute and, in a reply that failed, its problems. It holds
 * one service element: the request a handler unwraps, or the response it sets.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {"problem", "cancelRequestItem", "cancelRequestItemResponse", "checkInItem", "checkInItemResponse", "checkOutItem", "checkOutItemResponse", "lookupAgency", "lookupAgencyResponse", "lookupItem", "lookupItemResponse", "lookupItemSet", "lookupItemSetResponse", "lookupRequest", "lookupRequestResponse", "lookupUser", "lookupUserResponse", "renewItem", "renewItemResponse", "requestItem", "requestItemResponse"})
@XmlRootElement(name = "NCIPMessage")
// The elements that stand in the services' content lists, so the context binds them too.
@XmlSeeAlso({RequestId.class, ItemId.class, UserId.class, BibliographicId.class, RequestType.class, RequestStatusType.class,
		ItemOptionalFields.class, UserOptionalFields.class, DatePlaced.class, HoldQueuePosition.class, PickupLocation.class,
		DateOfUserRequest.class, DateAvailable.class, Ext.class, HistoryDesired.class, LoanedItemsHistory.class,
		StructuredPersonalUserName.class, RenewalNotPermitted.class})
public class NCIPMessage {

	// Problems are written before any service element because propOrder lists them first; an empty
	// list writes no Problem element.
	@XmlElement(name = "Problem")
	protected List<Problem> problem;
	// Each service field holds at most one element. Nothing in the class limits how many of these
	// fields are set, so every non-null one is written on marshal.
	@XmlElement(name = "CancelRequestItem")
	protected CancelRequestItem cancelRequestItem;
	@XmlElement(name = "CancelRequestItemResponse")
	protected CancelRequestItemResponse cancelRequestItemResponse;
	@XmlElement(name = "CheckInItem")
	protected CheckInItem checkInItem;
	@XmlElement(name = "CheckInItemResponse")
	protected CheckInItemResponse checkInItemResponse;
	@XmlElement(name = "CheckOutItem")
	protected CheckOutItem checkOutItem;
	@XmlElement(name = "CheckOutItemResponse")
	protected CheckOutItemResponse checkOutItemResponse;
	@XmlElement(name = "LookupAgency")
	protected LookupAgency lookupAgency;
	@XmlElement(name = "LookupAgencyResponse")
	protected LookupAgencyResponse lookupAgencyResponse;
	@XmlElement(name = "LookupItem")
	protected LookupItem lookupItem;
	// LookupItemResponse keeps its children in a loose content list, so the parts of this reply go
	// in there rather than in typed fields.
	@XmlElement(name = "LookupItemResponse")
	protected LookupItemResponse lookupItemResponse;
	@XmlElement(name = "LookupItemSet")
	protected LookupItemSet lookupItemSet;
	@XmlElement(name = "LookupItemSetResponse")
	protected LookupItemSetResponse lookupItemSetResponse;
	@XmlElement(name = "LookupRequest")
	protected LookupRequest lookupRequest;
	@XmlElement(name = "LookupRequestResponse")
	protected LookupRequestResponse lookupRequestResponse;
	@XmlElement(name = "LookupUser")
	protected LookupUser lookupUser;
	@XmlElement(name = "LookupUserResponse")
	protected LookupUserResponse lookupUserResponse;
	@XmlElement(name = "RenewItem")
	protected RenewItem renewItem;
	@XmlElement(name = "RenewItemResponse")
	protected RenewItemResponse renewItemResponse;
	@XmlElement(name = "RequestItem")
	protected RequestItem requestItem;
	@XmlElement(name = "RequestItemResponse")
	protected RequestItemResponse requestItemResponse;
	// The attribute is qualified with the NCIP namespace, so on output it carries a prefix bound
	// to that namespace instead of appearing unprefixed. The required flag is a schema marker, and
	// a null version leaves the attribute out. Unmarshalling reads the value as text and does not
	// check it.
	@XmlAttribute(name = "version", namespace = "http://www.niso.org/2008/ncip", required = true)
	protected String version;

	/** The live list (created on first read), as ProblemCreator adds to it. */
	public List<Problem> getProblem() {
		if (problem == null) {
			problem = new ArrayList<>();
		}
		return problem;
	}

	// Returns the version as read, or null if the incoming message had none in that namespace; an
	// unprefixed version attribute does not match the binding and leaves this null.
	public String getVersion() {
		return version;
	}

	// The class supplies no default, so an outgoing message carries a version only if this is
	// called.
	public void setVersion(String version) {
		this.version = version;
	}

	// Null unless the message held a CancelRequestItem; the same holds for every request getter
	// below.
	public CancelRequestItem getCancelRequestItem() {
		return cancelRequestItem;
	}

	public void setCancelRequestItem(CancelRequestItem cancelRequestItem) {
		this.cancelRequestItem = cancelRequestItem;
	}

	public CancelRequestItemResponse getCancelRequestItemResponse() {
		return cancelRequestItemResponse;
	}

	// Setting a response does not clear the matching request field; if one object carries both,
	// both are written, the request first.
	public void setCancelRequestItemResponse(CancelRequestItemResponse cancelRequestItemResponse) {
		this.cancelRequestItemResponse = cancelRequestItemResponse;
	}

	public CheckInItem getCheckInItem() {
		return checkInItem;
	}

	public void setCheckInItem(CheckInItem checkInItem) {
		this.checkInItem = checkInItem;
	}

	public CheckInItemResponse getCheckInItemResponse() {
		return checkInItemResponse;
	}

	public void setCheckInItemResponse(CheckInItemResponse checkInItemResponse) {
		this.checkInItemResponse = checkInItemResponse;
	}

	public CheckOutItem getCheckOutItem() {
		return checkOutItem;
	}

	public void setCheckOutItem(CheckOutItem checkOutItem) {
		this.checkOutItem = checkOutItem;
	}

	public CheckOutItemResponse getCheckOutItemResponse() {
		return checkOutItemResponse;
	}

	public void setCheckOutItemResponse(CheckOutItemResponse checkOutItemResponse) {
		this.checkOutItemResponse = checkOutItemResponse;
	}

	public LookupAgency getLookupAgency() {
		return lookupAgency;
	}

	public void setLookupAgency(LookupAgency lookupAgency) {
		this.lookupAgency = lookupAgency;
	}

	public LookupAgencyResponse getLookupAgencyResponse() {
		return lookupAgencyResponse;
	}

	public void setLookupAgencyResponse(LookupAgencyResponse lookupAgencyResponse) {
		this.lookupAgencyResponse = lookupAgencyResponse;
	}

	public LookupItem getLookupItem() {
		return lookupItem;
	}

	public void setLookupItem(LookupItem lookupItem) {
		this.lookupItem = lookupItem;
	}

	public LookupItemResponse getLookupItemResponse() {
		return lookupItemResponse;
	}

	public void setLookupItemResponse(LookupItemResponse lookupItemResponse) {
		this.lookupItemResponse = lookupItemResponse;
	}

	public LookupItemSet getLookupItemSet() {
		return lookupItemSet;
	}

	public void setLookupItemSet(LookupItemSet lookupItemSet) {
		this.lookupItemSet = lookupItemSet;
	}

	public LookupItemSetResponse getLookupItemSetResponse() {
		return lookupItemSetResponse;
	}

	public void setLookupItemSetResponse(LookupItemSetResponse lookupItemSetResponse) {
		this.lookupItemSetResponse = lookupItemSetResponse;
	}

	public LookupRequest getLookupRequest() {
		return lookupRequest;
	}

	public void setLookupRequest(LookupRequest lookupRequest) {
		this.lookupRequest = lookupRequest;
	}

	// Like LookupItemResponse, this reply keeps its children in an untyped content list, whose
	// element classes the XmlSeeAlso list makes known to the context.
	public LookupRequestResponse getLookupRequestResponse() {
		return lookupRequestResponse;
	}

	public void setLookupRequestResponse(LookupRequestResponse lookupRequestResponse) {
		this.lookupRequestResponse = lookupRequestResponse;
	}

	public LookupUser getLookupUser() {
		return lookupUser;
	}

	public void setLookupUser(LookupUser lookupUser) {
		this.lookupUser = lookupUser;
	}

	// Takes a reply built through the typed lists of LookupUserResponse; it is written after any
	// LookupUser still set on the same object.
	public LookupUserResponse getLookupUserResponse() {
		return lookupUserResponse;
	}

	public void setLookupUserResponse(LookupUserResponse lookupUserResponse) {
		this.lookupUserResponse = lookupUserResponse;
	}

	public RenewItem getRenewItem() {
		return renewItem;
	}

	public void setRenewItem(RenewItem renewItem) {
		this.renewItem = renewItem;
	}

	public RenewItemResponse getRenewItemResponse() {
		return renewItemResponse;
	}

	public void setRenewItemResponse(RenewItemResponse renewItemResponse) {
		this.renewItemResponse = renewItemResponse;
	}

	public RequestItem getRequestItem() {
		return requestItem;
	}

	public void setRequestItem(RequestItem requestItem) {
		this.requestItem = requestItem;
	}

	public RequestItemResponse getRequestItemResponse() {
		return requestItemResponse;
	}

	// RequestItemResponse is the last entry in propOrder, so it is written at the end of the
	// message.
	public void setRequestItemResponse(RequestItemResponse requestItemResponse) {
		this.requestItemResponse = requestItemResponse;
	}
}
