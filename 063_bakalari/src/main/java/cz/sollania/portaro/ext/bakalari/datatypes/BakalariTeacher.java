/*
 * Teacher counterpart of the student record, binding the same JSON keys through its constructor
 * and handing them to the shared user base.
 */
package cz.sollania.portaro.ext.bakalari.datatypes;

import com.fasterxml.jackson.annotation.JsonProperty;

import lombok.EqualsAndHashCode;
import lombok.NonNull;
import lombok.Value;

/**
 * učitel v bakalářích
 */
@Value
@EqualsAndHashCode(callSuper = true)
public class BakalariTeacher extends BakalariUser {

	/**
	 * Only ID is null-checked here, so a teacher may arrive without a name or email. Equality
	 * still rests on the base id, but the other object must also be a teacher.
	 */
	public BakalariTeacher(@NonNull @JsonProperty("ID") String id,
						   @JsonProperty("FirstName") String firstName,
						   @JsonProperty("LastName") String lastName,
						   @JsonProperty("Gender") String gender,
						   @JsonProperty("Title") String title,
						   @JsonProperty("Deleted") Boolean deleted,
						   @JsonProperty("Email") String email,
						   @JsonProperty("PhoneMobile") String phoneMobile,
						   @JsonProperty("ClassName") String className,
						   @JsonProperty("AddressStreet") String addressStreet,
						   @JsonProperty("AddressNumber") String addressNumber,
						   @JsonProperty("AddressCity") String addressCity,
						   @JsonProperty("AddressZIP") String addressPostalCode) {
		super(id, firstName, lastName, gender, title, deleted, email, phoneMobile, className, addressStreet, addressNumber, addressCity, addressPostalCode);
	}

}
