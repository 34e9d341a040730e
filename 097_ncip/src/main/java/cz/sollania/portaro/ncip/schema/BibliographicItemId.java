/*
 * JAXB binding for an item-level bibliographic identifier: the identifier text and a code naming
 * its kind, marshalled identifier first and code second through direct field access.
 */
package cz.sollania.portaro.ncip.schema;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

/**
 * The NCIP element BibliographicItemId, with only the members the responder reads or fills.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {"bibliographicItemIdentifier", "bibliographicItemIdentifierCode"})
@XmlRootElement(name = "BibliographicItemId")
public class BibliographicItemId {

	// Stored exactly as given; no normalisation of hyphens, case or check digits happens here.
	@XmlElement(name = "BibliographicItemIdentifier")
	protected String bibliographicItemIdentifier;
	// Without this code, the identifier string alone does not say which kind of number it is; a
	// null code is simply omitted from the output.
	@XmlElement(name = "BibliographicItemIdentifierCode")
	protected SchemeValuePair bibliographicItemIdentifierCode;

	public String getBibliographicItemIdentifier() {
		return bibliographicItemIdentifier;
	}

	public void setBibliographicItemIdentifier(String bibliographicItemIdentifier) {
		this.bibliographicItemIdentifier = bibliographicItemIdentifier;
	}

	public SchemeValuePair getBibliographicItemIdentifierCode() {
		return bibliographicItemIdentifierCode;
	}

	public void setBibliographicItemIdentifierCode(SchemeValuePair bibliographicItemIdentifierCode) {
		this.bibliographicItemIdentifierCode = bibliographicItemIdentifierCode;
	}
}
