/*
 * JAXB binding for a record-level bibliographic identifier, mirroring the item-level one:
 * identifier text first and its code second, both fields read and written directly by the
 * marshaller and left out when null.
 */
package cz.sollania.portaro.ncip.schema;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

/**
 * The NCIP element BibliographicRecordId, with only the members the responder reads or fills.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {"bibliographicRecordIdentifier", "bibliographicRecordIdentifierCode"})
@XmlRootElement(name = "BibliographicRecordId")
public class BibliographicRecordId {

	// Plain string, kept exactly as set or parsed, with no trimming or validation.
	@XmlElement(name = "BibliographicRecordIdentifier")
	protected String bibliographicRecordIdentifier;
	// Null when the received element had no code child, so readers should not assume one is
	// present.
	@XmlElement(name = "BibliographicRecordIdentifierCode")
	protected SchemeValuePair bibliographicRecordIdentifierCode;

	public String getBibliographicRecordIdentifier() {
		return bibliographicRecordIdentifier;
	}

	public void setBibliographicRecordIdentifier(String bibliographicRecordIdentifier) {
		this.bibliographicRecordIdentifier = bibliographicRecordIdentifier;
	}

	public SchemeValuePair getBibliographicRecordIdentifierCode() {
		return bibliographicRecordIdentifierCode;
	}

	public void setBibliographicRecordIdentifierCode(SchemeValuePair bibliographicRecordIdentifierCode) {
		this.bibliographicRecordIdentifierCode = bibliographicRecordIdentifierCode;
	}
}
