/*
 * JAXB binding of a structured personal name made of four optional String children. They are
 * marshalled in the fixed order Prefix, GivenName, Surname, Suffix set by propOrder, regardless of
 * the order of setter calls. Each getter and setter reads or writes its field directly, with no
 * trimming or validation. A null field means its element is left out, so a name with only a
 * surname produces a single Surname child.
 */
package cz.sollania.portaro.ncip.schema;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

/**
 * The NCIP element StructuredPersonalUserName, with only the members the responder reads or fills.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {"prefix", "givenName", "surname", "suffix"})
@XmlRootElement(name = "StructuredPersonalUserName")
public class StructuredPersonalUserName {

	@XmlElement(name = "Prefix")
	protected String prefix;
	@XmlElement(name = "GivenName")
	protected String givenName;
	@XmlElement(name = "Surname")
	protected String surname;
	@XmlElement(name = "Suffix")
	protected String suffix;

	public String getPrefix() {
		return prefix;
	}

	public void setPrefix(String prefix) {
		this.prefix = prefix;
	}

	public String getGivenName() {
		return givenName;
	}

	public void setGivenName(String givenName) {
		this.givenName = givenName;
	}

	public String getSurname() {
		return surname;
	}

	public void setSurname(String surname) {
		this.surname = surname;
	}

	public String getSuffix() {
		return suffix;
	}

	public void setSuffix(String suffix) {
		this.suffix = suffix;
	}
}
