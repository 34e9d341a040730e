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
 *         &lt;element name="ElectronicDataFormatType" type="{http://www.niso.org/2008/ncip}SchemeValuePair" minOccurs="0"/>
 *         &lt;choice minOccurs="0">
 *           &lt;element name="ActualResource" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *           &lt;element name="ReferenceToResource" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *         &lt;/choice>
 *         &lt;element ref="{http://www.niso.org/2008/ncip}Ext" minOccurs="0"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
        "electronicDataFormatType",
        "actualResource",
        "referenceToResource",
        "ext"
})
@XmlRootElement(name = "ElectronicResource")
public class ElectronicResource {

    // Optional; when present it is written before either resource element.
    @XmlElement(name = "ElectronicDataFormatType")
    protected SchemeValuePair electronicDataFormatType;
    // ActualResource and ReferenceToResource are a schema choice: at most one should be set. The
    // class does not enforce this, and setting both writes both elements, which the schema
    // rejects.
    @XmlElement(name = "ActualResource")
    protected String actualResource;
    // The other branch of the choice with ActualResource; leave it null when ActualResource is
    // set.
    @XmlElement(name = "ReferenceToResource")
    protected String referenceToResource;
    @XmlElement(name = "Ext")
    protected Ext ext;

    /**
     * Gets the value of the electronicDataFormatType property.
     *
     * @return possible object is
     * {@link SchemeValuePair }
     */
    public SchemeValuePair getElectronicDataFormatType() {
        return electronicDataFormatType;
    }

    /**
     * Sets the value of the electronicDataFormatType property.
     *
     * @param value allowed object is
     *              {@link SchemeValuePair }
     */
    public void setElectronicDataFormatType(SchemeValuePair value) {
        this.electronicDataFormatType = value;
    }

    /**
     * Gets the value of the actualResource property.
     *
     * @return possible object is
     * {@link String }
     */
    public String getActualResource() {
        return actualResource;
    }

    /**
     * Sets the value of the actualResource property.
     *
     * @param value allowed object is
     *              {@link String }
     */
    public void setActualResource(String value) {
        this.actualResource = value;
    }

    /**
     * Gets the value of the referenceToResource property.
     *
     * @return possible object is
     * {@link String }
     */
    public String getReferenceToResource() {
        return referenceToResource;
    }

    /**
     * Sets the value of the referenceToResource property.
     *
     * @param value allowed object is
     *              {@link String }
     */
    public void setReferenceToResource(String value) {
        this.referenceToResource = value;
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
