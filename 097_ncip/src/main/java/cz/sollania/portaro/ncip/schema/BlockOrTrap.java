/*
 * JAXB binding for one block or trap, holding an agency id and a block-or-trap type, both as
 * scheme value pairs marshalled AgencyId then BlockOrTrapType by direct field access.
 */
package cz.sollania.portaro.ncip.schema;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

/**
 * The NCIP element BlockOrTrap, with only the members the responder reads or fills.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {"agencyId", "blockOrTrapType"})
@XmlRootElement(name = "BlockOrTrap")
public class BlockOrTrap {

	// If unset, the element is dropped from the output rather than written empty.
	@XmlElement(name = "AgencyId")
	protected SchemeValuePair agencyId;
	@XmlElement(name = "BlockOrTrapType")
	protected SchemeValuePair blockOrTrapType;

	public SchemeValuePair getAgencyId() {
		return agencyId;
	}

	public void setAgencyId(SchemeValuePair agencyId) {
		this.agencyId = agencyId;
	}

	public SchemeValuePair getBlockOrTrapType() {
		return blockOrTrapType;
	}

	public void setBlockOrTrapType(SchemeValuePair blockOrTrapType) {
		this.blockOrTrapType = blockOrTrapType;
	}
}
