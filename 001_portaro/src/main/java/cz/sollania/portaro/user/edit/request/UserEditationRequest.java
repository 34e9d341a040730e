package cz.sollania.portaro.user.edit.request;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

import cz.sollania.portaro.commons.localization.Text;
import cz.sollania.portaro.commons.localization.Texts;
import cz.sollania.portaro.commons.object.LabeledIdentified;
import cz.sollania.portaro.commons.validation.nullablenotblank.NullableNotBlank;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.record.KindedIdRecordDescriptor;
import cz.sollania.portaro.record.fond.Fond;
import cz.sollania.portaro.user.BasicUser;
import cz.sollania.portaro.user.PhoneNumberEditationRequest;
import cz.sollania.portaro.user.UserAddressEditationRequest;
import cz.sollania.portaro.user.contact.UserEmailEditationRequest;
import cz.sollania.portaro.user.edit.command.DepartmentEditationMode;

import jakarta.validation.Valid;
import jakarta.validation.constraints.Size;

import java.util.List;
import java.util.Optional;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.NonNull;
import lombok.Setter;
import lombok.ToString;

import org.springframework.lang.Nullable;

/**
 * Request for user basic update.
 * User is represented by its subtype.
 */
@Getter @Setter
@EqualsAndHashCode(of = "id", callSuper = false)
@ToString
@NoArgsConstructor
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, property = "kind")
@JsonSubTypes({
	// The "kind" property picks the subtype on deserialization. USER maps back to this base class,
	// so a request without a more specific kind still binds.
	@JsonSubTypes.Type(value = PersonEditationRequest.class, name = "PERSON"),
	@JsonSubTypes.Type(value = InstitutionEditationRequest.class, name = "INSTITUTION"),
	@JsonSubTypes.Type(value = FamilyEditationRequest.class, name = "FAMILY"),
	@JsonSubTypes.Type(value = LibraryEditationRequest.class, name = "LIBRARY"),
	@JsonSubTypes.Type(value = SoftwareEditationRequest.class, name = "SOFTWARE"),
	@JsonSubTypes.Type(value = UserEditationRequest.class, name = "USER")
})
public class UserEditationRequest implements LabeledIdentified<Integer> {
	
	// Object name under which this request is bound and validated.
	public static final String OBJECT_NAME = "user.edit";
	
	/**
	 * Id of user that is defined by this request. <code>null</code> if this is creation.
	 */
	@Nullable
	private Integer id;
	
	/**
	 * If representing user should be active.
	 */
	private boolean active;
	
	/**
	 * Assigned authority.
	 */
	@Nullable
	private Optional<KindedIdRecordDescriptor> authority;
	
	/**
	 * New version of reader accounts.
	 */
	@Nullable
	private Optional<List<@Valid ReaderAccountEditationRequest>> readerAccounts;
	
	/**
	 * New version of editor accounts.
	 */
	@Nullable
	private Optional<List<@Valid EditorAccountEditationRequest>> editorAccounts;
	
	/**
	 * New version of supplier accounts.
	 */
	@Nullable
	private Optional<List<@Valid SupplierAccountEditationRequest>> supplierAccounts;
	
	/**
	 * Modified emails for representing user.
	 */
	@Nullable
	private Optional<List<@Valid UserEmailEditationRequest>> emails;
	
	/**
	 * How to treat with provided emails.
	 * This attribute is not intended to work with Jackson.
	 */
	@JsonIgnore
	@NonNull
	private ContactsEditationMode emailsEditationMode = ContactsEditationMode.OVERWRITE_ALL;
	
	/**
	 * Modified phone numbers for representing user.
	 */
	@Nullable
	private Optional<List<@Valid PhoneNumberEditationRequest>> phoneNumbers;
	
	/**
	 * How to treat with provided phone numbers.
	 * This attribute is not intended to work with Jackson.
	 */
	@JsonIgnore
	@NonNull
	private ContactsEditationMode phoneNumbersEditationMode = ContactsEditationMode.OVERWRITE_ALL;
	
	/**
	 * Modified addresses for representing user.
	 */
	@Nullable
	private Optional<List<@Valid UserAddressEditationRequest>> addresses;
	
	/**
	 * How to treat with provided addresses.
	 * This attribute is not intended to work with Jackson.
	 */
	@JsonIgnore
	@NonNull
	private AddressesEditationMode adressesEditationMode = AddressesEditationMode.OVERWRITE_ALL;
	
	/**
	 * Optional username.
	 */
	@Nullable
	private Optional<@NullableNotBlank @Size(max = 50) String> username;
	
	/**
	 * Optional unob identifier.
	 */
	@Nullable
	private Optional<@NullableNotBlank @Size(max = 20) String> unobId;
	
	/**
	 * Optional new password.
	 */
	@Nullable
	@ToString.Exclude
	private Optional<@NullableNotBlank @Size(min = 4, max = 80) String> newPassword;
	
	/**
	 * Modified set of departments for which user has read permission.
	 */
	@Nullable
	private Optional<List<Department>> readableDepartments;
	
	/**
	 * How to treat with provided readable departments.
	 */
	@NonNull
	private DepartmentEditationMode readableDepartmentsEditationMode = DepartmentEditationMode.OVERWRITE_ALL;
	
	/**
	 * Modified set of departments for which user has write permission.
	 */
	@Nullable
	private Optional<List<Department>> editableDepartments;
	
	/**
	 * How to treat with provided editable departments.
	 */
	@NonNull
	private DepartmentEditationMode editableDepartmentsEditationMode = DepartmentEditationMode.OVERWRITE_ALL;
	
	/**
	 * Modified set of fonds for which user has write permission.
	 */
	@Nullable
	private Optional<List<Fond>> editableFonds;
	
	
	// Serialized as the "kind" discriminator. Subclasses are expected to override it with their
	// own JsonSubTypes name, or they would round-trip as USER.
	public String getKind() {
		return "USER";
	}
	
	// Excluded from JSON because the label is derived from the kind, and getKind already supplies
	// that property.
	@Override @JsonIgnore
	public Text getText() {
		return Texts.ofNative(getKind());
	}
	
	@JsonIgnore
	public boolean isCreation() {
		// A missing id is the only sign of creation. Anything with an id counts as an update.
		return id == null;
	}
	
	@JsonIgnore
	public boolean isEvided() {
		// What counts as evided is decided by BasicUser from the id alone, and the id is null on
		// creation.
		return BasicUser.isEvided(id);
	}
	
	//// FIELDS
	
	public static final class Fields {
		/**
		 * Each constant must equal its field name, because callers refer to fields by these
		 * strings. adressesEditationMode keeps the field's spelling, and renaming either side
		 * breaks that match.
		 */
		public static final String id = "id", active = "active", authority = "authority",
				readerAccounts = "readerAccounts", editorAccounts = "editorAccounts", supplierAccounts = "supplierAccounts",
				emails = "emails", emailsEditationMode = "emailsEditationMode",
				phoneNumbers = "phoneNumbers", phoneNumbersEditationMode = "phoneNumbersEditationMode",
				addresses = "addresses", adressesEditationMode = "adressesEditationMode",
				username = "username", unobId = "unobId", newPassword = "newPassword",
				readableDepartments = "readableDepartments", readableDepartmentsEditationMode = "readableDepartmentsEditationMode",
				editableDepartments = "editableDepartments", editableDepartmentsEditationMode = "editableDepartmentsEditationMode",
				editableFonds = "editableFonds";
		
	}
	
}
