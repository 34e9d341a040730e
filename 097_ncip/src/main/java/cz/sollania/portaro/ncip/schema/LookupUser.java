/*
 * Binds a LookupUser request to eight fields filled directly by JAXB: the header, the user id,
 * repeated authentication inputs and user element types, three desired elements and Ext. The two
 * lists are created on first read, and the other fields stay null when their element is absent.
 * When marshalled, the children follow propOrder, with InitiationHeader first and Ext last.
 */
package cz.sollania.portaro.ncip.schema;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

import java.util.ArrayList;
import java.util.List;

/**
 * The NCIP element LookupUser, with only the members the responder reads or fills.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {"initiationHeader", "userId", "authenticationInput", "userElementType", "loanedItemsDesired", "requestedItemsDesired", "userFiscalAccountDesired", "ext"})
@XmlRootElement(name = "LookupUser")
public class LookupUser {

	@XmlElement(name = "InitiationHeader")
	protected InitiationHeader initiationHeader;
	@XmlElement(name = "UserId")
	protected UserId userId;
	// A request may carry several AuthenticationInput elements, and all of them land in this list
	// in document order.
	@XmlElement(name = "AuthenticationInput")
	protected List<AuthenticationInput> authenticationInput;
	@XmlElement(name = "UserElementType")
	protected List<SchemeValuePair> userElementType;
	// Each desired element is a single optional child; a null field means it was not in the
	// message, so its presence is read by a non-null check.
	@XmlElement(name = "LoanedItemsDesired")
	protected LoanedItemsDesired loanedItemsDesired;
	// Same rule as LoanedItemsDesired: null when absent.
	@XmlElement(name = "RequestedItemsDesired")
	protected RequestedItemsDesired requestedItemsDesired;
	// Same rule again: null when UserFiscalAccountDesired was not sent.
	@XmlElement(name = "UserFiscalAccountDesired")
	protected UserFiscalAccountDesired userFiscalAccountDesired;
	@XmlElement(name = "Ext")
	protected Ext ext;

	public InitiationHeader getInitiationHeader() {
		return initiationHeader;
	}

	public void setInitiationHeader(InitiationHeader initiationHeader) {
		this.initiationHeader = initiationHeader;
	}

	public UserId getUserId() {
		return userId;
	}

	public void setUserId(UserId userId) {
		this.userId = userId;
	}

	// Returns the live list, creating it when no AuthenticationInput was read, so callers never
	// get null.
	public List<AuthenticationInput> getAuthenticationInput() {
		if (authenticationInput == null) {
			authenticationInput = new ArrayList<>();
		}
		return authenticationInput;
	}

	// Created on first read like the inputs list; entries keep the order of the UserElementType
	// children.
	public List<SchemeValuePair> getUserElementType() {
		if (userElementType == null) {
			userElementType = new ArrayList<>();
		}
		return userElementType;
	}

	public LoanedItemsDesired getLoanedItemsDesired() {
		return loanedItemsDesired;
	}

	public void setLoanedItemsDesired(LoanedItemsDesired loanedItemsDesired) {
		this.loanedItemsDesired = loanedItemsDesired;
	}

	public RequestedItemsDesired getRequestedItemsDesired() {
		return requestedItemsDesired;
	}

	public void setRequestedItemsDesired(RequestedItemsDesired requestedItemsDesired) {
		this.requestedItemsDesired = requestedItemsDesired;
	}

	public UserFiscalAccountDesired getUserFiscalAccountDesired() {
		return userFiscalAccountDesired;
	}

	public void setUserFiscalAccountDesired(UserFiscalAccountDesired userFiscalAccountDesired) {
		this.userFiscalAccountDesired = userFiscalAccountDesired;
	}

	public Ext getExt() {
		return ext;
	}

	public void setExt(Ext ext) {
		this.ext = ext;
	}
}
