package cz.sollania.portaro.ext.edookit.datatypes;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.time.LocalDate;

import lombok.EqualsAndHashCode;
import lombok.NonNull;
import lombok.Value;

/**
 * Implementation of JSON document from Edookit service (student data).
 */
@Value
@EqualsAndHashCode(onlyExplicitlyIncluded = false, callSuper = true)
public class EdookitStudent extends EdookitUser {

    /**
     * Complete all property constructor, annotated to be used with Jackson.
     * @param id Student's id
     * @param firstName Student's first name
     * @param middleName Student's middle name
     * @param lastName Student's last name
     * @param degreePreceding Student's preceding degree
     * @param degreeFollowing Student's following degree
     * @param dateOfBirth Student's date of birth
     * @param placeOfBirth Student's place of birth
     * @param gender Student's gender
     * @param personalNumber Student's personal number
     * @param idCardNumber Student's ID card number
     * @param permanentStayAddress Student's address
     * @param organizationName Student's organization name
     * @param organizationIdent Student's organization id
     * @param className Student's class name
     */
    public EdookitStudent(@JsonProperty("PersonId") @NonNull String id,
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
        // since the parent includes just PersonId and this class adds no fields of its own. So two
        // students with the same PersonId are equal even when their names or classes differ. The
        // @NonNull checks on id, first name and last name throw a NullPointerException during
        // deserialization if Edookit omits any of them.
        super(id, firstName, middleName, lastName, degreePreceding, degreeFollowing, dateOfBirth, placeOfBirth, gender, personalNumber, idCardNumber, permanentStayAddress, organizationName, organizationIdent, className);
    }
}
