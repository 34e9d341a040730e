package cz.sollania.portaro.ncip.schema;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlSchemaType;
import jakarta.xml.bind.annotation.XmlType;
import jakarta.xml.bind.annotation.XmlValue;

/**
 * An NCIP value taken from a scheme: the text of the element, with the scheme named in its Scheme
 * attribute (written from the callers and the error XML of ProblemCreator).
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "SchemeValuePair.Type", propOrder = {"value"})
public class SchemeValuePair {

	@XmlValue
	protected String value;
	@XmlAttribute(name = "Scheme", namespace = "http://www.niso.org/2008/ncip")
	@XmlSchemaType(name = "anyURI")
	protected String scheme;

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public String getScheme() {
		return scheme;
	}

	public void setScheme(String scheme) {
		this.scheme = scheme;
	}

	/** The value, as the problem texts that name a pair (an unsupported identifier type) show it. */
	@Override
	public String toString() {
		return value;
	}
}
