package cz.sollania.portaro.ncip.schema;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

import java.util.ArrayList;
import java.util.List;

/**
 * Response to LookupAgency. Every repeatable part is a list that is created on first access, and
 * the elements appear in the propOrder sequence.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
		"responseHeader",
		"problem",
		"agencyId",
		"organizationNameInformation",
		"agencyAddressInformation",
		"authenticationPrompt",
		"applicationProfileSupportedType",
		"consortiumAgreement",
		"agencyUserPrivilegeType",
		"ext"
})
@XmlRootElement(name = "LookupAgencyResponse")
public class LookupAgencyResponse {

	// The header comes before any Problem elements. A response can carry problems alongside agency
	// data or in place of it.
	@XmlElement(name = "ResponseHeader")
	protected ResponseHeader responseHeader;
	@XmlElement(name = "Problem")
	protected List<Problem> problem;
	// This is optional in the response, unlike in the request.
	@XmlElement(name = "AgencyId")
	protected SchemeValuePair agencyId;
	// Each of these lists is null until its getter runs. An untouched list writes nothing, so only
	// the requested element types need to be filled in.
	@XmlElement(name = "OrganizationNameInformation")
	protected List<OrganizationNameInformation> organizationNameInformation;
	@XmlElement(name = "AgencyAddressInformation")
	protected List<AgencyAddressInformation> agencyAddressInformation;
	@XmlElement(name = "AuthenticationPrompt")
	protected List<AuthenticationPrompt> authenticationPrompt;
	@XmlElement(name = "ApplicationProfileSupportedType")
	protected List<SchemeValuePair> applicationProfileSupportedType;
	@XmlElement(name = "ConsortiumAgreement")
	protected List<SchemeValuePair> consortiumAgreement;
	@XmlElement(name = "AgencyUserPrivilegeType")
	protected List<SchemeValuePair> agencyUserPrivilegeType;
	@XmlElement(name = "Ext")
	protected Ext ext;

	/**
	 * Gets the value of the responseHeader property.
	 * 
	 * @return possible object is {@link ResponseHeader }
	 * 
	 */
	public ResponseHeader getResponseHeader() {
		return responseHeader;
	}

	/**
	 * Sets the value of the responseHeader property.
	 * 
	 * @param value allowed object is {@link ResponseHeader }
	 * 
	 */
	public void setResponseHeader(ResponseHeader value) {
		this.responseHeader = value;
	}

	/**
	 * Gets the value of the problem property.
	 * 
	 * <p>
	 * This accessor method returns a reference to the live list, not a
	 * snapshot. Therefore any modification you make to the returned list
	 * will be present inside the JAXB object. This is why there is not a
	 * <CODE>set</CODE> method for the problem property.
	 * 
	 * <p>
	 * For example, to add a new item, do as follows:
	 * 
	 * <pre>
	 * getProblem().add(newItem);
	 * </pre>
	 * 
	 * 
	 * <p>
	 * Objects of the following type(s) are allowed in the list
	 * {@link Problem }
	 * 
	 * 
	 */
	public List<Problem> getProblem() {
		// The list is created lazily, so the getter never returns null.
		if (problem == null) {
			problem = new ArrayList<Problem>();
		}
		return this.problem;
	}

	/**
	 * Gets the value of the agencyId property.
	 * 
	 * @return possible object is {@link SchemeValuePair }
	 * 
	 */
	public SchemeValuePair getAgencyId() {
		return agencyId;
	}

	/**
	 * Sets the value of the agencyId property.
	 * 
	 * @param value allowed object is {@link SchemeValuePair }
	 * 
	 */
	public void setAgencyId(SchemeValuePair value) {
		this.agencyId = value;
	}

	/**
	 * Gets the value of the organizationNameInformation property.
	 * 
	 * <p>
	 * This accessor method returns a reference to the live list, not a
	 * snapshot. Therefore any modification you make to the returned list
	 * will be present inside the JAXB object. This is why there is not a
	 * <CODE>set</CODE> method for the organizationNameInformation property.
	 * 
	 * <p>
	 * For example, to add a new item, do as follows:
	 * 
	 * <pre>
	 * getOrganizationNameInformation().add(newItem);
	 * </pre>
	 * 
	 * 
	 * <p>
	 * Objects of the following type(s) are allowed in the list
	 * {@link OrganizationNameInformation }
	 * 
	 * 
	 */
	public List<OrganizationNameInformation> getOrganizationNameInformation() {
		// The list is created lazily and shared with this object, and there is no setter.
		if (organizationNameInformation == null) {
			organizationNameInformation = new ArrayList<OrganizationNameInformation>();
		}
		return this.organizationNameInformation;
	}

	/**
	 * Gets the value of the agencyAddressInformation property.
	 * 
	 * <p>
	 * This accessor method returns a reference to the live list, not a
	 * snapshot. Therefore any modification you make to the returned list
	 * will be present inside the JAXB object. This is why there is not a
	 * <CODE>set</CODE> method for the agencyAddressInformation property.
	 * 
	 * <p>
	 * For example, to add a new item, do as follows:
	 * 
	 * <pre>
	 * getAgencyAddressInformation().add(newItem);
	 * </pre>
	 * 
	 * 
	 * <p>
	 * Objects of the following type(s) are allowed in the list
	 * {@link AgencyAddressInformation }
	 * 
	 * 
	 */
	public List<AgencyAddressInformation> getAgencyAddressInformation() {
		// The same lazy creation applies here, and additions appear in the output.
		if (agencyAddressInformation == null) {
			agencyAddressInformation = new ArrayList<AgencyAddressInformation>();
		}
		return this.agencyAddressInformation;
	}

	/**
	 * Gets the value of the authenticationPrompt property.
	 * 
	 * <p>
	 * This accessor method returns a reference to the live list, not a
	 * snapshot. Therefore any modification you make to the returned list
	 * will be present inside the JAXB object. This is why there is not a
	 * <CODE>set</CODE> method for the authenticationPrompt property.
	 * 
	 * <p>
	 * For example, to add a new item, do as follows:
	 * 
	 * <pre>
	 * getAuthenticationPrompt().add(newItem);
	 * </pre>
	 * 
	 * 
	 * <p>
	 * Objects of the following type(s) are allowed in the list
	 * {@link AuthenticationPrompt }
	 * 
	 * 
	 */
	public List<AuthenticationPrompt> getAuthenticationPrompt() {
		// A non-null, live list is returned and created on first call.
		if (authenticationPrompt == null) {
			authenticationPrompt = new ArrayList<AuthenticationPrompt>();
		}
		return this.authenticationPrompt;
	}

	/**
	 * Gets the value of the applicationProfileSupportedType property.
	 * 
	 * <p>
	 * This accessor method returns a reference to the live list, not a
	 * snapshot. Therefore any modification you make to the returned list
	 * will be present inside the JAXB object. This is why there is not a
	 * <CODE>set</CODE> method for the applicationProfileSupportedType property.
	 * 
	 * <p>
	 * For example, to add a new item, do as follows:
	 * 
	 * <pre>
	 * getApplicationProfileSupportedType().add(newItem);
	 * </pre>
	 * 
	 * 
	 * <p>
	 * Objects of the following type(s) are allowed in the list
	 * {@link SchemeValuePair }
	 * 
	 * 
	 */
	public List<SchemeValuePair> getApplicationProfileSupportedType() {
		// This list is created lazily, and the scheme/value pairs added to it are marshalled in
		// list order.
		if (applicationProfileSupportedType == null) {
			applicationProfileSupportedType = new ArrayList<SchemeValuePair>();
		}
		return this.applicationProfileSupportedType;
	}

	/**
	 * Gets the value of the consortiumAgreement property.
	 * 
	 * <p>
	 * This accessor method returns a reference to the live list, not a
	 * snapshot. Therefore any modification you make to the returned list
	 * will be present inside the JAXB object. This is why there is not a
	 * <CODE>set</CODE> method for the consortiumAgreement property.
	 * 
	 * <p>
	 * For example, to add a new item, do as follows:
	 * 
	 * <pre>
	 * getConsortiumAgreement().add(newItem);
	 * </pre>
	 * 
	 * 
	 * <p>
	 * Objects of the following type(s) are allowed in the list
	 * {@link SchemeValuePair }
	 * 
	 * 
	 */
	public List<SchemeValuePair> getConsortiumAgreement() {
		// The same lazy live list pattern is used here.
		if (consortiumAgreement == null) {
			consortiumAgreement = new ArrayList<SchemeValuePair>();
		}
		return this.consortiumAgreement;
	}

	/**
	 * Gets the value of the agencyUserPrivilegeType property.
	 * 
	 * <p>
	 * This accessor method returns a reference to the live list, not a
	 * snapshot. Therefore any modification you make to the returned list
	 * will be present inside the JAXB object. This is why there is not a
	 * <CODE>set</CODE> method for the agencyUserPrivilegeType property.
	 * 
	 * <p>
	 * For example, to add a new item, do as follows:
	 * 
	 * <pre>
	 * getAgencyUserPrivilegeType().add(newItem);
	 * </pre>
	 * 
	 * 
	 * <p>
	 * Objects of the following type(s) are allowed in the list
	 * {@link SchemeValuePair }
	 */
	public List<SchemeValuePair> getAgencyUserPrivilegeType() {
		// This list is created on first access and is the only way to populate the field.
		if (agencyUserPrivilegeType == null) {
			agencyUserPrivilegeType = new ArrayList<SchemeValuePair>();
		}
		return this.agencyUserPrivilegeType;
	}

	/**
	 * Gets the value of the ext property.
	 * 
	 * @return possible object is {@link Ext }
	 * 
	 */
	public Ext getExt() {
		return ext;
	}

	/**
	 * Sets the value of the ext property.
	 * 
	 * @param value allowed object is {@link Ext }
	 * 
	 */
	public void setExt(Ext value) {
		this.ext = value;
	}

}
