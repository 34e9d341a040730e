/*
 * Holds the personal and organisation data Edookit sends for a person, with each field tied to a
 * PascalCase JSON name. Only id, firstName and lastName are required, and the rest may be null.
 * Lombok generates the read-only getters and the all-args constructor that the student and teacher
 * subclasses call with every field in declaration order.
 */
package cz.sollania.portaro.ext.edookit.datatypes;

import com.fasterxml.jackson.annotation.JsonProperty;

import cz.sollania.portaro.commons.object.Identified;

import java.time.LocalDate;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NonNull;
import lombok.Value;
import lombok.experimental.NonFinal;

import org.springframework.lang.Nullable;

@Value
@NonFinal
@EqualsAndHashCode(of = "id")
public class EdookitUser implements Identified<String> {
    @JsonProperty("PersonId") @NonNull @Getter String id;
    @JsonProperty("Firstname") @NonNull @Getter String firstName;
    @JsonProperty("Middlename") @Getter @Nullable String middleName;
    @JsonProperty("Lastname") @NonNull @Getter String lastName;
    @JsonProperty("DegreePreceding") @Getter @Nullable String degreePreceding;
    @JsonProperty("DegreeFollowing") @Getter @Nullable String degreeFollowing;
    /**
     * Stored as a date without time or zone.
     */
    @JsonProperty("DateOfBirth") @Getter @Nullable LocalDate dateOfBirth;
    @JsonProperty("PlaceOfBirth") @Getter @Nullable String placeOfBirth;
    @JsonProperty("Gender") @Getter @Nullable String gender;
    @JsonProperty("PersonalNumber") @Getter @Nullable String personalNumber;
    @JsonProperty("IdCardNumber") @Getter @Nullable String idCardNumber;
    @JsonProperty("PermanentStayAddress") @Getter @Nullable EdookitUserAddress permanentStayAddress;
    @JsonProperty("OrganizationName") @Getter @Nullable String organizationName;
    @JsonProperty("OrganizationIdent") @Getter @Nullable String organizationIdent;
    @JsonProperty("ClassName") @Getter @Nullable String className;
}
