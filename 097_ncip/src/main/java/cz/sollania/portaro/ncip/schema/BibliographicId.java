/*
 * JAXB binding that identifies a title by an item identifier, a record identifier, or both,
 * written in that order by direct field access. Nothing here requires either one to be set, so a
 * marshalled element may be empty.
 */
package cz.sollania.portaro.ncip.schema;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

/**
 * The NCIP element BibliographicId, with only the members the responder reads or fills.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {"bibliographicItemId", "bibliographicRecordId"})
@XmlRootElement(name = "BibliographicId")
public class BibliographicId {

	@XmlElement(name = "BibliographicItemId")
	protected BibliographicItemId bibliographicItemId;
	// Null unless it is set or present in the received XML, so callers reading an incoming id
	// should check both fields.
	@XmlElement(name = "BibliographicRecordId")
	protected BibliographicRecordId bibliographicRecordId;

	public BibliographicItemId getBibliographicItemId() {
		return bibliographicItemId;
	}

	public void setBibliographicItemId(BibliographicItemId bibliographicItemId) {
		this.bibliographicItemId = bibliographicItemId;
	}

	public BibliographicRecordId getBibliographicRecordId() {
		return bibliographicRecordId;
	}

	public void setBibliographicRecordId(BibliographicRecordId bibliographicRecordId) {
		this.bibliographicRecordId = bibliographicRecordId;
	}
}
