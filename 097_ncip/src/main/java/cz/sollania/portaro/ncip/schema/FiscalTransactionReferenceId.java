package cz.sollania.portaro.ncip.schema;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

/**
 * <p>Java class for anonymous complex type.
 * <p>
 * <p>The following schema fragment specifies the expected content contained within this class.
 * <p>
 * <pre>
 * &lt;complexType>
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="AgencyId" type="{http://www.niso.org/2008/ncip}SchemeValuePair"/>
 *         &lt;element name="FiscalTransactionIdentifierValue" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *         &lt;element ref="{http://www.niso.org/2008/ncip}Ext" minOccurs="0"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
        "agencyId",
        "fiscalTransactionIdentifierValue",
        "ext"
})
@XmlRootElement(name = "FiscalTransactionReferenceId")
public class FiscalTransactionReferenceId {

    // Required by the schema; null is not rejected here.
    @XmlElement(name = "AgencyId", required = true)
    protected SchemeValuePair agencyId;
    // Required by the schema; together with AgencyId it identifies the transaction.
    @XmlElement(name = "FiscalTransactionIdentifierValue", required = true)
    protected String fiscalTransactionIdentifierValue;
    @XmlElement(name = "Ext")
    protected Ext ext;

    /**
     * Gets the value of the agencyId property.
     *
     * @return possible object is
     * {@link SchemeValuePair }
     */
    public SchemeValuePair getAgencyId() {
        return agencyId;
    }

    /**
     * Sets the value of the agencyId property.
     *
     * @param value allowed object is
     *              {@link SchemeValuePair }
     */
    public void setAgencyId(SchemeValuePair value) {
        this.agencyId = value;
    }

    /**
     * Gets the value of the fiscalTransactionIdentifierValue property.
     *
     * @return possible object is
     * {@link String }
     */
    public String getFiscalTransactionIdentifierValue() {
        return fiscalTransactionIdentifierValue;
    }

    /**
     * Sets the value of the fiscalTransactionIdentifierValue property.
     *
     * @param value allowed object is
     *              {@link String }
     */
    public void setFiscalTransactionIdentifierValue(String value) {
        this.fiscalTransactionIdentifierValue = value;
    }

    /**
     * Gets the value of the ext property.
     *
     * @return possible object is
     * {@link Ext }
     */
    public Ext getExt() {
        return ext;
    }

    /**
     * Sets the value of the ext property.
     *
     * @param value allowed object is
     *              {@link Ext }
     */
    public void setExt(Ext value) {
        this.ext = value;
    }

}
