/*
 * JAXB binding of optional user data: a single name block and a date of birth, plus repeating
 * lists of addresses, privileges, blocks or traps, and further user identifiers. Output order
 * follows propOrder: NameInformation, UserAddressInformation, DateOfBirth, UserPrivilege,
 * BlockOrTrap, UserId. The four list fields have no setters. Each list getter creates its list on
 * the first call and returns that live list, so a response is filled by adding elements to it.
 */
package cz.sollania.portaro.ncip.schema;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

import java.util.ArrayList;
import java.util.List;
import javax.xml.datatype.XMLGregorianCalendar;

/**
 * The NCIP element UserOptionalFields, with only the members the responder reads or fills.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {"nameInformation", "userAddressInformation", "dateOfBirth", "userPrivilege", "blockOrTrap", "userId"})
@XmlRootElement(name = "UserOptionalFields")
public class UserOptionalFields {

	@XmlElement(name = "NameInformation")
	protected NameInformation nameInformation;
	// Each entry becomes one repeated UserAddressInformation element; an empty or null list writes
	// none.
	@XmlElement(name = "UserAddressInformation")
	protected List<UserAddressInformation> userAddressInformation;
	// Written in schema lexical form; null omits DateOfBirth.
	@XmlElement(name = "DateOfBirth")
	protected XMLGregorianCalendar dateOfBirth;
	@XmlElement(name = "UserPrivilege")
	protected List<UserPrivilege> userPrivilege;
	@XmlElement(name = "BlockOrTrap")
	protected List<BlockOrTrap> blockOrTrap;
	// Further identifiers of the same user as repeated UserId elements, placed last in the output.
	@XmlElement(name = "UserId")
	protected List<UserId> userId;

	public NameInformation getNameInformation() {
		return nameInformation;
	}

	public void setNameInformation(NameInformation nameInformation) {
		this.nameInformation = nameInformation;
	}

	public List<UserAddressInformation> getUserAddressInformation() {
		// Created only when asked for, so a response that never touches addresses keeps the field
		// null.
		if (userAddressInformation == null) {
			userAddressInformation = new ArrayList<>();
		}
		return userAddressInformation;
	}

	public XMLGregorianCalendar getDateOfBirth() {
		return dateOfBirth;
	}

	public void setDateOfBirth(XMLGregorianCalendar dateOfBirth) {
		this.dateOfBirth = dateOfBirth;
	}

	public List<UserPrivilege> getUserPrivilege() {
		if (userPrivilege == null) {
			userPrivilege = new ArrayList<>();
		}
		return userPrivilege;
	}

	public List<BlockOrTrap> getBlockOrTrap() {
		if (blockOrTrap == null) {
			blockOrTrap = new ArrayList<>();
		}
		return blockOrTrap;
	}

	public List<UserId> getUserId() {
		if (userId == null) {
			userId = new ArrayList<>();
		}
		return userId;
	}
}
