/*
 * JAXB binding describing one fiscal transaction: its action type, its transaction type, an Amount
 * and a free-text description. The marshaller reads the fields directly and writes them in that
 * order. Any field left null produces no element, and on reading, an absent child leaves null. It
 * nests inside the account details binding, and the amount in turn nests a currency code and an
 * integer value.
 */
package cz.sollania.portaro.ncip.schema;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

/**
 * The NCIP element FiscalTransactionInformation, with only the members the responder reads or fills.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {"fiscalActionType", "fiscalTransactionType", "amount", "fiscalTransactionDescription"})
@XmlRootElement(name = "FiscalTransactionInformation")
public class FiscalTransactionInformation {

	@XmlElement(name = "FiscalActionType")
	protected SchemeValuePair fiscalActionType;
	@XmlElement(name = "FiscalTransactionType")
	protected SchemeValuePair fiscalTransactionType;
	// Nested Amount object, so the money value is reached through getAmount().getMonetaryValue(),
	// which throws NullPointerException if no amount was set or received.
	@XmlElement(name = "Amount")
	protected Amount amount;
	@XmlElement(name = "FiscalTransactionDescription")
	protected String fiscalTransactionDescription;

	public SchemeValuePair getFiscalActionType() {
		return fiscalActionType;
	}

	public void setFiscalActionType(SchemeValuePair fiscalActionType) {
		this.fiscalActionType = fiscalActionType;
	}

	public SchemeValuePair getFiscalTransactionType() {
		return fiscalTransactionType;
	}

	public void setFiscalTransactionType(SchemeValuePair fiscalTransactionType) {
		this.fiscalTransactionType = fiscalTransactionType;
	}

	public Amount getAmount() {
		return amount;
	}

	public void setAmount(Amount amount) {
		this.amount = amount;
	}

	public String getFiscalTransactionDescription() {
		return fiscalTransactionDescription;
	}

	public void setFiscalTransactionDescription(String fiscalTransactionDescription) {
		this.fiscalTransactionDescription = fiscalTransactionDescription;
	}
}
