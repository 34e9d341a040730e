/*
 * Represents a student record read from Bakaláři JSON: Jackson builds it through the annotated
 * constructor, which binds each capitalised JSON key to a parameter and passes every value
 * unchanged to the shared user base.
 */
package cz.sollania.portaro.ext.bakalari.datatypes;

import com.fasterxml.jackson.annotation.JsonProperty;

import lombok.EqualsAndHashCode;
import lombok.NonNull;
import lombok.Value;

/**
 * žák/student v bakalářích
 */
@Value
@EqualsAndHashCode(callSuper = true)
public class BakalariStudent extends BakalariUser {

	/**
	 * Lombok inserts null checks for ID, FirstName, LastName and Email, so a record missing any of
	 * them fails with NullPointerException; the other keys may be absent and stay null.
	 */
	public BakalariStudent(@NonNull @JsonProperty("ID") String id,
						   @NonNull @JsonProperty("FirstName") String firstName,
						   @NonNull @JsonProperty("LastName") String lastName,
						   @JsonProperty("Gender") String gender,
						   @JsonProperty("Title") String title,
						   @JsonProperty("Deleted") Boolean deleted,
						   @NonNull @JsonProperty("Email") String email,
						   @JsonProperty("PhoneMobile") String phoneMobile,
						   @JsonProperty("ClassName") String className,
						   @JsonProperty("AddressStreet") String addressStreet,
						   @JsonProperty("AddressNumber") String addressNumber,
						   @JsonProperty("AddressCity") String addressCity,
						   @JsonProperty("AddressZIP") String addressPostalCode) {
		super(id, firstName, lastName, gender, title, deleted, email, phoneMobile, className, addressStreet, addressNumber, addressCity, addressPostalCode);
	}

}
