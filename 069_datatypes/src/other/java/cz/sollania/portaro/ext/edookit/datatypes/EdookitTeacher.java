/*
 * Represents a teacher record from Edookit JSON with the same fifteen properties as a student. The
 * constructor names the JSON property for each argument and passes every value unchanged to
 * EdookitUser.
 */
package cz.sollania.portaro.ext.edookit.datatypes;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.time.LocalDate;

import lombok.EqualsAndHashCode;
import lombok.NonNull;
import lombok.ToString;

/**
 * With callSuper, equals first checks that the other object is a teacher and then compares ids
 * through EdookitUser.
 */
@EqualsAndHashCode(callSuper = true)
@ToString
public final class EdookitTeacher extends EdookitUser {
    public EdookitTeacher(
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
        // Keep this argument order matched to the field order in EdookitUser.
        super(id, firstName, middleName, lastName, degreePreceding, degreeFollowing, dateOfBirth, placeOfBirth, gender, personalNumber, idCardNumber, permanentStayAddress, organizationName, organizationIdent, className);
    }
}
