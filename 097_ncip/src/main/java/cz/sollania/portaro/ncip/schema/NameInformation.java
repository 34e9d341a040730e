/*
 * Wraps a single PersonalNameInformation child; JAXB fills the field directly and writes nothing
 * for it when it is null.
 */
package cz.sollania.portaro.ncip.schema;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

/**
 * The NCIP element NameInformation, with only the members the responder reads or fills.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {"personalNameInformation"})
@XmlRootElement(name = "NameInformation")
public class NameInformation {

	@XmlElement(name = "PersonalNameInformation")
	protected PersonalNameInformation personalNameInformation;

	// PersonalNameInformation keeps mixed text and elements in one content list, so the name parts
	// are read from there, not from this wrapper.
	public PersonalNameInformation getPersonalNameInformation() {
		return personalNameInformation;
	}

	public void setPersonalNameInformation(PersonalNameInformation personalNameInformation) {
		this.personalNameInformation = personalNameInformation;
	}
}
