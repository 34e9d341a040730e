/*
 * Binds the HoldingsSet root element for JAXB. It holds one holdings set's identifier, descriptive
 * and location data, summary and electronic holdings, item entries, an extension and problems.
 * JAXB reads and writes the fields directly, and propOrder fixes the order in which the child
 * elements are written. Single-valued parts have plain getter and setter pairs. The two repeated
 * parts have only a getter, which creates the list on first use.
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
 * Field access means the annotations on the fields decide the mapping, not the accessors. The
 * names in propOrder are these field names, so renaming a field without updating the list breaks
 * the binding.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "holdingsSetId",
    "bibliographicDescription",
    "location",
    "callNumber",
    "summaryHoldingsInformation",
    "electronicResource",
    "itemInformation",
    "ext",
    "problem"
})
@XmlRootElement(name = "HoldingsSet")
public class HoldingsSet {

    @XmlElement(name = "HoldingsSetId")
    protected String holdingsSetId;
    @XmlElement(name = "BibliographicDescription")
    protected BibliographicDescription bibliographicDescription;
    @XmlElement(name = "Location")
    protected Location location;
    @XmlElement(name = "CallNumber")
    protected String callNumber;
    @XmlElement(name = "SummaryHoldingsInformation")
    protected SummaryHoldingsInformation summaryHoldingsInformation;
    @XmlElement(name = "ElectronicResource")
    protected ElectronicResource electronicResource;
    // Repeated element: each entry in the list becomes one ItemInformation child, written in list
    // order.
    @XmlElement(name = "ItemInformation")
    protected List<ItemInformation> itemInformation;
    @XmlElement(name = "Ext")
    protected Ext ext;
    @XmlElement(name = "Problem")
    protected List<Problem> problem;

    public String getHoldingsSetId() {
        return holdingsSetId;
    }

    public void setHoldingsSetId(String value) {
        this.holdingsSetId = value;
    }

    public BibliographicDescription getBibliographicDescription() {
        return bibliographicDescription;
    }

    public void setBibliographicDescription(BibliographicDescription value) {
        this.bibliographicDescription = value;
    }

    public Location getLocation() {
        return location;
    }

    public void setLocation(Location value) {
        this.location = value;
    }

    public String getCallNumber() {
        return callNumber;
    }

    public void setCallNumber(String value) {
        this.callNumber = value;
    }

    public SummaryHoldingsInformation getSummaryHoldingsInformation() {
        return summaryHoldingsInformation;
    }

    public void setSummaryHoldingsInformation(SummaryHoldingsInformation value) {
        this.summaryHoldingsInformation = value;
    }

    public ElectronicResource getElectronicResource() {
        return electronicResource;
    }

    public void setElectronicResource(ElectronicResource value) {
        this.electronicResource = value;
    }

    // Returns the live list and creates an empty one if the field is null, so the result is never
    // null. There is no setter, so callers add or remove entries on the returned list itself.
    public List<ItemInformation> getItemInformation() {
        if (itemInformation == null) {
            itemInformation = new ArrayList<ItemInformation>();
        }
        return this.itemInformation;
    }

    public Ext getExt() {
        return ext;
    }

    public void setExt(Ext value) {
        this.ext = value;
    }

    // Same lazy creation as getItemInformation. An empty list produces no Problem elements when
    // marshalled, and added entries appear after the ext element because of propOrder.
    public List<Problem> getProblem() {
        if (problem == null) {
            problem = new ArrayList<Problem>();
        }
        return this.problem;
    }

}
