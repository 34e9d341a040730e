package cz.sollania.portaro.ext.edookit.datatypes;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.time.LocalDate;

import lombok.EqualsAndHashCode;
import lombok.NonNull;
import lombok.Value;

/**
 * Implementation of JSON document from Edookit service (teacher data).
 */
@Value
@EqualsAndHashCode(onlyExplicitlyIncluded = false, callSuper = true)
public class EdookitTeacher extends EdookitUser {

    /**
     * Complete all property constructor, annotated to be used with Jackson.
     * @param id Teacher's id
     * @param firstName Teacher's first name
     * @param middleName Teacher's middle name
     * @param lastName Teacher's last name
     * @param degreePreceding Teacher's preceding degree
     * @param degreeFollowing Teacher's following degree
     * @param dateOfBirth Teacher's date of birth
     * @param placeOfBirth Teacher's place of birth
     * @param gender Teacher's gender
     * @param personalNumber Teacher's personal number
     * @param idCardNumber Teacher's ID card number
     * @param permanentStayAddress Teacher's address
     * @param organizationName Teacher's organization name
     * @param organizationIdent Teacher's organization id
     * @param className Teacher's class name
     */
    public EdookitTeacher(@JsonProperty("PersonId") @NonNull String id,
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
                          @JsonProperty("ClassName") String className) {
        // The argument order must match the EdookitUser field order exactly, because Lombok's
        // @Value generates a positional all-args constructor and all fifteen parameters are
        // Strings or similar types that would swap silently. Equality comes only from the id,
        // since the parent includes just PersonId and this class adds no fields of its own. A
        // teacher and a student with the same PersonId are still unequal, because the callSuper
        // equality check also compares classes. A missing id, first name or last name fails
        // deserialization with a NullPointerException.
        super(id, firstName, middleName, lastName, degreePreceding, degreeFollowing, dateOfBirth, placeOfBirth, gender, personalNumber, idCardNumber, permanentStayAddress, organizationName, organizationIdent, className);
    }
}
