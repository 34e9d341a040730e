/*
 * Builds a LookupUser reply: the user id, lists of loaned items, requested items and fiscal
 * accounts, then optional fields and Ext. The three lists have no setters, so a caller fills them
 * through the live lists that the getters create on first read. Marshalling writes each list entry
 * as a repeated element, in list order, at its place in the propOrder sequence.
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
 * The NCIP element LookupUserResponse, with only the members the responder reads or fills.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {"userId", "loanedItem", "requestedItem", "userFiscalAccount", "userOptionalFields", "ext"})
@XmlRootElement(name = "LookupUserResponse")
public class LookupUserResponse {

	@XmlElement(name = "UserId")
	protected UserId userId;
	// Each LoanedItem entry becomes one LoanedItem element; an empty list writes none.
	@XmlElement(name = "LoanedItem")
	protected List<LoanedItem> loanedItem;
	@XmlElement(name = "RequestedItem")
	protected List<RequestedItem> requestedItem;
	@XmlElement(name = "UserFiscalAccount")
	protected List<UserFiscalAccount> userFiscalAccount;
	// A single optional child; null leaves UserOptionalFields out of the reply.
	@XmlElement(name = "UserOptionalFields")
	protected UserOptionalFields userOptionalFields;
	@XmlElement(name = "Ext")
	protected Ext ext;

	public UserId getUserId() {
		return userId;
	}

	public void setUserId(UserId userId) {
		this.userId = userId;
	}

	// Calling this creates the list even when nothing is added; that empty list still writes no
	// element.
	public List<LoanedItem> getLoanedItem() {
		if (loanedItem == null) {
			loanedItem = new ArrayList<>();
		}
		return loanedItem;
	}

	public List<RequestedItem> getRequestedItem() {
		if (requestedItem == null) {
			requestedItem = new ArrayList<>();
		}
		return requestedItem;
	}

	public List<UserFiscalAccount> getUserFiscalAccount() {
		if (userFiscalAccount == null) {
			userFiscalAccount = new ArrayList<>();
		}
		return userFiscalAccount;
	}

	public UserOptionalFields getUserOptionalFields() {
		return userOptionalFields;
	}

	public void setUserOptionalFields(UserOptionalFields userOptionalFields) {
		this.userOptionalFields = userOptionalFields;
	}

	public Ext getExt() {
		return ext;
	}

	public void setExt(Ext ext) {
		this.ext = ext;
	}
}
