/*
 * Immutable base record for people from Bakaláři, identified by a string id. Students and teachers
 * extend it and pass every field to its all-args constructor.
 */
package cz.sollania.portaro.ext.bakalari.datatypes;

import com.fasterxml.jackson.annotation.JsonProperty;

import cz.sollania.portaro.commons.object.Identified;

import java.beans.ConstructorProperties;

import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.NonNull;
import lombok.Value;
import lombok.experimental.NonFinal;

/**
 * NonFinal lets this value class be subclassed. The ConstructorProperties names map properties to
 * the generated constructor's parameters in field order, so a new field must be added to this list
 * too.
 */
@Value
@NonFinal
@EqualsAndHashCode(onlyExplicitlyIncluded = true)
@AllArgsConstructor(onConstructor = @__(@ConstructorProperties({"id", "firstName", "lastName", "gender", "title", "deleted", "email", "phoneMobile", "className", "addressStreet", "addressNumber", "addressCity", "addressPostalCode"})))
public class BakalariUser implements Identified<String> {

	// This is the only field in equals and hashCode, so users with equal ids are equal whatever
	// their other data; the constructor rejects null.
	@NonNull
	@EqualsAndHashCode.Include
	@JsonProperty("ID")
    String id;

	@JsonProperty("FirstName")
    String firstName;
	@JsonProperty("LastName")
    String lastName;

	@JsonProperty("Gender")
    String gender;
	@JsonProperty("Title")
    String title;
	// Boxed, so an absent Deleted key stays null rather than becoming false.
	@JsonProperty("Deleted")
    Boolean deleted;

	@JsonProperty("Email")
    String email;
	@JsonProperty("PhoneMobile")
    String phoneMobile;
	@JsonProperty("ClassName")
    String className;

	@JsonProperty("AddressStreet")
    String addressStreet;
	@JsonProperty("AddressNumber")
    String addressNumber;
	@JsonProperty("AddressCity")
    String addressCity;
	@JsonProperty("AddressZIP")
    String addressPostalCode;

}
