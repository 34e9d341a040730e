/*
 * Builds the reply to a LookupItemSet: a list of BibInformation entries followed by an optional
 * NextItemToken, in that order on output.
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
 * The NCIP element LookupItemSetResponse, with only the members the responder reads or fills.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {"bibInformation", "nextItemToken"})
@XmlRootElement(name = "LookupItemSetResponse")
public class LookupItemSetResponse {

	@XmlElement(name = "BibInformation")
	protected List<BibInformation> bibInformation;
	@XmlElement(name = "NextItemToken")
	protected String nextItemToken;

	// The list has no setter; a caller adds entries to the live list this returns, and with none
	// added no BibInformation element is written.
	public List<BibInformation> getBibInformation() {
		if (bibInformation == null) {
			bibInformation = new ArrayList<>();
		}
		return bibInformation;
	}

	public String getNextItemToken() {
		return nextItemToken;
	}

	// Left null, the NextItemToken element is not written.
	public void setNextItemToken(String nextItemToken) {
		this.nextItemToken = nextItemToken;
	}
}
