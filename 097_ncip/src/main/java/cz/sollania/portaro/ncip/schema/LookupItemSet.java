/*
 * Binds a LookupItemSet request: repeated BibliographicId and ItemElementType children collected
 * into lists, plus an optional count, token and Ext. JAXB sets the fields directly on unmarshal,
 * so a list exists only if its children were present, and the getters create empty lists
 * otherwise.
 */
package cz.sollania.portaro.ncip.schema;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;

/**
 * The NCIP element LookupItemSet, with only the members the responder reads or fills.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {"bibliographicId", "itemElementType", "maximumItemsCount", "nextItemToken", "ext"})
@XmlRootElement(name = "LookupItemSet")
public class LookupItemSet {

	@XmlElement(name = "BibliographicId")
	protected List<BibliographicId> bibliographicId;
	@XmlElement(name = "ItemElementType")
	protected List<SchemeValuePair> itemElementType;
	// A BigInteger holds a count of any size without overflow; null means the element was absent,
	// and the class does not check for zero or negatives.
	@XmlElement(name = "MaximumItemsCount")
	protected BigInteger maximumItemsCount;
	// The same element name appears in LookupItemSetResponse, so the string can be handed from one
	// to the other unchanged.
	@XmlElement(name = "NextItemToken")
	protected String nextItemToken;
	@XmlElement(name = "Ext")
	protected Ext ext;

	// Returns the live list in document order; duplicate ids are kept as separate entries.
	public List<BibliographicId> getBibliographicId() {
		if (bibliographicId == null) {
			bibliographicId = new ArrayList<>();
		}
		return bibliographicId;
	}

	public List<SchemeValuePair> getItemElementType() {
		if (itemElementType == null) {
			itemElementType = new ArrayList<>();
		}
		return itemElementType;
	}

	public BigInteger getMaximumItemsCount() {
		return maximumItemsCount;
	}

	public void setMaximumItemsCount(BigInteger maximumItemsCount) {
		this.maximumItemsCount = maximumItemsCount;
	}

	public String getNextItemToken() {
		return nextItemToken;
	}

	public void setNextItemToken(String nextItemToken) {
		this.nextItemToken = nextItemToken;
	}

	public Ext getExt() {
		return ext;
	}

	public void setExt(Ext ext) {
		this.ext = ext;
	}
}
