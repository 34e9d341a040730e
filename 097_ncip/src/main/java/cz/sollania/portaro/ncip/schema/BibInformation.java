/*
 * JAXB binding that ties a bibliographic identifier to any number of holdings sets, marshalled as
 * BibliographicId followed by each HoldingsSet in list order.
 */
package cz.sollania.portaro.ncip.schema;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

import java.util.ArrayList;
import java.util.List;

/**
 * The NCIP element BibInformation, with only the members the responder reads or fills.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {"bibliographicId", "holdingsSet"})
@XmlRootElement(name = "BibInformation")
public class BibInformation {

	@XmlElement(name = "BibliographicId")
	protected BibliographicId bibliographicId;
	// There is no setter: JAXB fills this field directly, and other code adds entries through the
	// list the getter returns.
	@XmlElement(name = "HoldingsSet")
	protected List<HoldingsSet> holdingsSet;

	public BibliographicId getBibliographicId() {
		return bibliographicId;
	}

	public void setBibliographicId(BibliographicId bibliographicId) {
		this.bibliographicId = bibliographicId;
	}

	public List<HoldingsSet> getHoldingsSet() {
		// Created on first access, so callers never see null and their additions are kept in the
		// field.
		if (holdingsSet == null) {
			holdingsSet = new ArrayList<>();
		}
		return holdingsSet;
	}
}
