/*
 * Holds the person-specific fields of a user edit, on top of the fields inherited from
 * UserEditationRequest, and reports its kind as PERSON. Each field follows the tri-state rule
 * documented on firstName, and NON_NULL leaves unedited (null) fields out of the serialized JSON.
 */
package cz.sollania.portaro.user.edit.request;

import com.fasterxml.jackson.annotation.JsonInclude;

import cz.sollania.portaro.commons.validation.nullablenotblank.NullableNotBlank;

import java.time.LocalDate;
import java.util.Date;
import java.util.Optional;

import javax.annotation.Nullable;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.experimental.FieldNameConstants;

/**
 * callSuper = true makes equality and hash code also compare the inherited fields, so two requests
 * that differ only in common user fields are not equal; FieldNameConstants generates constants
 * holding the field names.
 */
@EqualsAndHashCode(callSuper = true)
@Data
@FieldNameConstants
@JsonInclude(JsonInclude.Include.NON_NULL)
@SuppressWarnings("OptionalUsedAsFieldOrParameterType")
public class PersonEditationRequest extends UserEditationRequest {

    /**
     * Fields are tri-state: null (not edited), Optional.empty() (cleared), or a value.
     */
    private @Nullable Optional<@NullableNotBlank String> firstName;
    private @Nullable Optional<@NullableNotBlank String> lastName;
    private @Nullable Optional<@NullableNotBlank String> prefixDegree;
    private @Nullable Optional<@NullableNotBlank String> suffixDegree;
    /**
     * birthDate has no NullableNotBlank check because a LocalDate has no blank form.
     */
    private @Nullable Optional<LocalDate> birthDate;
    private @Nullable Optional<@NullableNotBlank String> jobName;
    private @Nullable Optional<@NullableNotBlank String> jobAddress;
    private @Nullable Optional<@NullableNotBlank String> educationLevel;
    private @Nullable Optional<@NullableNotBlank String> schoolClass;
    private @Nullable Optional<@NullableNotBlank String> identityCardNumber;
    private @Nullable Optional<@NullableNotBlank String> bakalariId;
    private @Nullable Optional<@NullableNotBlank String> edookitId;
    private @Nullable Optional<@NullableNotBlank String> edupageId;
    private @Nullable Optional<@NullableNotBlank String> solId;
    private @Nullable Optional<@NullableNotBlank String> guId;
    private @Nullable Optional<@NullableNotBlank String> netId;
    private @Nullable Optional<@NullableNotBlank String> openidId;
    /**
     * The two mojeId fields also lack a blank check, being a Boolean and a Date.
     */
    private @Nullable Optional<Boolean> mojeIdValid;
    private @Nullable Optional<Date> mojeIdLastUpdateDate;

    @Override
    public String getKind() {
        // getKind tells request kinds apart: this class answers PERSON, while the family and
        // software requests answer FAMILY and SOFTWARE.
        return "PERSON";
    }
}
