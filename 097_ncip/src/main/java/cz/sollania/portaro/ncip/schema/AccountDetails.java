/*
 * JAXB binding that pairs an accrual date with one fiscal transaction. Field access lets the
 * marshaller bypass the accessors, writing AccrualDate then FiscalTransactionInformation and
 * skipping null fields. On reading, an absent child leaves its field null.
 */
package cz.sollania.portaro.ncip.schema;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

import javax.xml.datatype.XMLGregorianCalendar;

/**
 * The NCIP element AccountDetails, with only the members the responder reads or fills.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {"accrualDate", "fiscalTransactionInformation"})
@XmlRootElement(name = "AccountDetails")
public class AccountDetails {

	// XMLGregorianCalendar keeps the date or date-time as parsed, including whether a time zone
	// was given at all, so convert it before comparing it with java.time values.
	@XmlElement(name = "AccrualDate")
	protected XMLGregorianCalendar accrualDate;
	@XmlElement(name = "FiscalTransactionInformation")
	protected FiscalTransactionInformation fiscalTransactionInformation;

	public XMLGregorianCalendar getAccrualDate() {
		return accrualDate;
	}

	public void setAccrualDate(XMLGregorianCalendar accrualDate) {
		this.accrualDate = accrualDate;
	}

	public FiscalTransactionInformation getFiscalTransactionInformation() {
		return fiscalTransactionInformation;
	}

	public void setFiscalTransactionInformation(FiscalTransactionInformation fiscalTransactionInformation) {
		this.fiscalTransactionInformation = fiscalTransactionInformation;
	}
}
