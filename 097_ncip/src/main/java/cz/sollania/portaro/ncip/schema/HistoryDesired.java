/*
 * Maps a HistoryDesired element that carries one Page number in an extension namespace, not the
 * NCIP namespace used by the other schema classes; Lombok generates its getter and setter.
 */
package cz.sollania.portaro.ncip.schema;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

import lombok.Getter;
import lombok.Setter;

/**
 * With field access, JAXB reads and writes the page field directly, not through the Lombok
 * accessors.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
        "page"
})
@XmlRootElement(name = "HistoryDesired", namespace = "https://ncip.knihovny.cz/ILSDI/ncip/2015/extensions")
@Getter
@Setter
public class HistoryDesired {

    // Because this is an Integer, page stays null when no Page element was read.
    @XmlElement(name = "Page", namespace = "https://ncip.knihovny.cz/ILSDI/ncip/2015/extensions", required = true)
    protected Integer page;

}
