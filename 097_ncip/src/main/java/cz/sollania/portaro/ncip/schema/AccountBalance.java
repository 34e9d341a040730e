/*
 * JAXB binding for an account balance. With field access the marshaller reads and writes the two
 * fields directly, emitting CurrencyCode before MonetaryValue as propOrder fixes, and it leaves
 * out any element whose field is null.
 */
package cz.sollania.portaro.ncip.schema;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

import java.math.BigInteger;

/**
 * The NCIP element AccountBalance, with only the members the responder reads or fills.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {"currencyCode", "monetaryValue"})
@XmlRootElement(name = "AccountBalance")
public class AccountBalance {

	@XmlElement(name = "CurrencyCode")
	protected SchemeValuePair currencyCode;
	// Held as an unbounded integer with no decimal point; any scaling is left to the code that
	// reads or fills it.
	@XmlElement(name = "MonetaryValue")
	protected BigInteger monetaryValue;

	public SchemeValuePair getCurrencyCode() {
		return currencyCode;
	}

	public void setCurrencyCode(SchemeValuePair currencyCode) {
		this.currencyCode = currencyCode;
	}

	public BigInteger getMonetaryValue() {
		return monetaryValue;
	}

	public void setMonetaryValue(BigInteger monetaryValue) {
		this.monetaryValue = monetaryValue;
	}
}
