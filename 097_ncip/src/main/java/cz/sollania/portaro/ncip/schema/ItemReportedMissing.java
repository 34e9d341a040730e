/*
 * Maps the empty ItemReportedMissing element; having no fields, only its presence carries meaning.
 */
package cz.sollania.portaro.ncip.schema;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "")
@XmlRootElement(name = "ItemReportedMissing")
public class ItemReportedMissing {
}
