/*
 * JAXB binding of a user's fiscal account: one AccountBalance element followed by any number of
 * AccountDetails elements.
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
 * The NCIP element UserFiscalAccount, with only the members the responder reads or fills.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {"accountBalance", "accountDetails"})
@XmlRootElement(name = "UserFiscalAccount")
public class UserFiscalAccount {

	@XmlElement(name = "AccountBalance")
	protected AccountBalance accountBalance;
	// A repeating element, so JAXB binds it as a list. It has no setter, and callers add entries
	// through the live list that the getter returns.
	@XmlElement(name = "AccountDetails")
	protected List<AccountDetails> accountDetails;

	public AccountBalance getAccountBalance() {
		return accountBalance;
	}

	public void setAccountBalance(AccountBalance accountBalance) {
		this.accountBalance = accountBalance;
	}

	public List<AccountDetails> getAccountDetails() {
		// Created lazily so callers never get null. A list that was never requested stays null and
		// marshals no AccountDetails.
		if (accountDetails == null) {
			accountDetails = new ArrayList<>();
		}
		return accountDetails;
	}
}
