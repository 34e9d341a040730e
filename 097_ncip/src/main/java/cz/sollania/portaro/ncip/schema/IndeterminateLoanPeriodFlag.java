/*
 * Maps the empty IndeterminateLoanPeriodFlag element; with no fields, only its presence or absence
 * carries meaning.
 */
package cz.sollania.portaro.ncip.schema;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "")
@XmlRootElement(name = "IndeterminateLoanPeriodFlag")
public class IndeterminateLoanPeriodFlag {
}
