/*
 * Represents a student record read from Edookit JSON. The constructor maps each PascalCase
 * property name to an argument and passes all fifteen values to EdookitUser, which stores them.
 * The class adds no fields of its own, so the data and getters all live in the superclass.
 */
package cz.sollania.portaro.ext.edookit.datatypes;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.time.LocalDate;

import lombok.EqualsAndHashCode;
import lombok.NonNull;
import lombok.ToString;

/**
 * Equality adds a type check before the superclass comparison by id, so a student never equals a
 * teacher or plain user with the same id.
 */
@EqualsAndHashCode(callSuper = true)
@ToString
public final class EdookitStudent extends EdookitUser {
    public EdookitStudent(
            @JsonProperty("PersonId") @NonNull String id,
            @JsonProperty("Firstname") @NonNull String firstName,
            @JsonProperty("Middlename") String middleName,
            @JsonProperty("Lastname") @NonNull String lastName,
            @JsonProperty("DegreePreceding") String degreePreceding,
            @JsonProperty("DegreeFollowing") String degreeFollowing,
            @JsonProperty("DateOfBirth") LocalDate dateOfBirth,
            @JsonProperty("PlaceOfBirth") String placeOfBirth,
            @JsonProperty("Gender") String gender,
            @JsonProperty("PersonalNumber") String personalNumber,
            @JsonProperty("IdCardNumber") String idCardNumber,
            @JsonProperty("PermanentStayAddress") EdookitUserAddress permanentStayAddress,
            @JsonProperty("OrganizationName") String organizationName,
            @JsonProperty("OrganizationIdent") String organizationIdent,
            @JsonProperty("ClassName") String className
    ) {
        // Arguments must follow EdookitUser's field order, because its Lombok constructor takes
        // fields in declaration order and most are Strings that would swap silently.
        super(id, firstName, middleName, lastName, degreePreceding, degreeFollowing, dateOfBirth, placeOfBirth, gender, personalNumber, idCardNumber, permanentStayAddress, organizationName, organizationIdent, className);
    }
}
