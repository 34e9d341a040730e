package cz.sollania.portaro.ncip.schema;

import jakarta.xml.bind.JAXBElement;
import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElementRef;
import jakarta.xml.bind.annotation.XmlElementRefs;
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
 *       &lt;choice maxOccurs="unbounded" minOccurs="0">
 *         &lt;element ref="{http://www.niso.org/2008/ncip}Ext"/>
 *         &lt;element ref="{http://www.niso.org/2008/ncip}EnumerationCaption"/>
 *         &lt;element ref="{http://www.niso.org/2008/ncip}EnumerationValue"/>
 *         &lt;element ref="{http://www.niso.org/2008/ncip}EnumerationLevel"/>
 *       &lt;/choice>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "content"
})
@XmlRootElement(name = "EnumerationLevelInstance")
public class EnumerationLevelInstance {

    // One mixed list holds the repeating choice, so the order of Ext, caption, value and level
    // elements is kept exactly as read and written.
    @XmlElementRefs({
        // Ext is stored as an Ext object; the other three are stored as JAXBElement wrappers, and
        // the element name in the wrapper shows which one each is.
        @XmlElementRef(name = "Ext", namespace = "http://www.niso.org/2008/ncip", type = Ext.class, required = false),
        @XmlElementRef(name = "EnumerationCaption", namespace = "http://www.niso.org/2008/ncip", type = JAXBElement.class, required = false),
        @XmlElementRef(name = "EnumerationValue", namespace = "http://www.niso.org/2008/ncip", type = JAXBElement.class, required = false),
        @XmlElementRef(name = "EnumerationLevel", namespace = "http://www.niso.org/2008/ncip", type = JAXBElement.class, required = false)
    })
    protected List<Object> content;

    /**
     * Gets the value of the content property.
     * <p>
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the content property.
     * <p>
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getContent().add(newItem);
     * </pre>
     * <p>
     * <p>
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link Ext }
     * {@link JAXBElement }{@code <}{@link String }{@code >}
     * {@link JAXBElement }{@code <}{@link String }{@code >}
     * {@link JAXBElement }{@code <}{@link String }{@code >}
     */
    public List<Object> getContent() {
        // Created lazily; an empty list is valid because the choice has minOccurs 0.
        if (content == null) {
            content = new ArrayList<>();
        }
        return this.content;
    }

}
