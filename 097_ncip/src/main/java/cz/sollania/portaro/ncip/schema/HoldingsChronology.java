package cz.sollania.portaro.ncip.schema;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

import java.util.ArrayList;
import java.util.List;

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
 *         &lt;element ref="{http://www.niso.org/2008/ncip}ChronologyLevelInstance" maxOccurs="unbounded"/>
 *         &lt;element ref="{http://www.niso.org/2008/ncip}Ext" minOccurs="0"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
        "chronologyLevelInstance",
        "ext"
})
@XmlRootElement(name = "HoldingsChronology")
public class HoldingsChronology {

    // Marked required and unbounded; an empty list writes no element, which breaks the schema's
    // minimum of one.
    @XmlElement(name = "ChronologyLevelInstance", required = true)
    protected List<ChronologyLevelInstance> chronologyLevelInstance;
    @XmlElement(name = "Ext")
    protected Ext ext;

    /**
     * Gets the value of the chronologyLevelInstance property.
     * <p>
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the chronologyLevelInstance property.
     * <p>
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getChronologyLevelInstance().add(newItem);
     * </pre>
     * <p>
     * <p>
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link ChronologyLevelInstance }
     */
    public List<ChronologyLevelInstance> getChronologyLevelInstance() {
        // Lazy creation; callers must add at least one item to produce valid output.
        if (chronologyLevelInstance == null) {
            chronologyLevelInstance = new ArrayList<>();
        }
        return this.chronologyLevelInstance;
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
