package cz.sollania.portaro.ext.edookit.datatypes;

import com.fasterxml.jackson.annotation.JsonProperty;

import cz.sollania.portaro.commons.object.Identified;

import java.time.LocalDate;

import lombok.EqualsAndHashCode;
import lombok.NonNull;
import lombok.ToString;
import lombok.Value;
import lombok.experimental.NonFinal;

import org.springframework.lang.Nullable;

/**
 * Implementation of JSON document from Edookit service (person data).
 */
@Value
@NonFinal
@EqualsAndHashCode(onlyExplicitlyIncluded = true, callSuper = false)
@ToString
public class EdookitUser implements Identified<String> {

  /**
   * User's id.
   */
  @EqualsAndHashCode.Include
  @JsonProperty("PersonId")
  @NonNull
  String id;

  /**
   * User's first name.
   */
  @JsonProperty("Firstname")
  @NonNull
  String firstName;

  /**
   * User's middle name.
   */
  @JsonProperty("Middlename")
  @Nullable
  String middleName;

  /**
   * User's last name.
   */
  @JsonProperty("Lastname")
  @NonNull
  String lastName;

  /**
   * User's preceding degree.
   */
  @JsonProperty("DegreePreceding")
  @Nullable
  String degreePreceding;

  /**
   * User's following degree.
   */
  @JsonProperty("DegreeFollowing")
  @Nullable
  String degreeFollowing;

  /**
   * User's date of birth
   */
  @JsonProperty("DateOfBirth")
  @Nullable
  LocalDate dateOfBirth;

  /**
   * User's place of birth.
   */
  @JsonProperty("PlaceOfBirth")
  @Nullable
  String placeOfBirth;

  /**
   * User's gender.
   */
  @JsonProperty("Gender")
  @Nullable
  String gender;

  /**
   * User's personal number.
   */
  @JsonProperty("PersonalNumber")
  @Nullable
  String personalNumber;

  /**
   * User's ID card number.
   */
  @JsonProperty("IdCardNumber")
  @Nullable
  String idCardNumber;

  /**
   * User's address.
   */
  @JsonProperty("PermanentStayAddress")
  @Nullable
  EdookitUserAddress permanentStayAddress;

  /**
   * User's organization name.
   */
  @JsonProperty("OrganizationName")
  @Nullable
  String organizationName;

  /**
   * User's organization identifier.
   */
  @JsonProperty("OrganizationIdent")
  @Nullable
  String organizationIdent;

  /**
   * User's class name.
   */
  @JsonProperty("ClassName")
  @Nullable
  String className;

  /**
   * User's identifier in Edookit: the bare PersonId, without the category and sync id prefixes.
   */
  public String getIdentifier() {
    return id;
  }
}
