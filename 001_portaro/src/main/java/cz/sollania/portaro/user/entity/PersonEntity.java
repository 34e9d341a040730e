/*
 * Immutable record holding a user's personal data, keyed by userId. It has no behaviour of its
 * own, and its annotations only declare the constraints that a validator checks.
 */
package cz.sollania.portaro.user.entity;

import cz.sollania.portaro.commons.validation.nullablenotblank.NullableNotBlank;

import jakarta.validation.constraints.Min;
import jakarta.validation.constraints.PastOrPresent;

import java.time.LocalDate;
import java.util.Date;

import lombok.NonNull;

import org.springframework.lang.Nullable;

public record PersonEntity(
        @NonNull @Min(1) Integer userId,
        @NullableNotBlank String firstName,
        @NullableNotBlank String lastName,
        @NullableNotBlank String degree,
        @NullableNotBlank String suffixDegree,
        @Nullable @PastOrPresent LocalDate birthDate,
        @NullableNotBlank String job,
        @NullableNotBlank String jobAddress,
        @NullableNotBlank String educationLevel,
        @NullableNotBlank String schoolClass,
        @NullableNotBlank String identityCardNumber,
        @NullableNotBlank String guId,
        @NullableNotBlank String netId,
        @NullableNotBlank String openidId,
        @NullableNotBlank String bakalari,
        @NullableNotBlank String edookitId,
        @NullableNotBlank String edupageId,
        @NullableNotBlank String solId,
        @NonNull Boolean mojeIdValid,
        @Nullable Date mojeIdLastUpdateDate,
        @NullableNotBlank String middleName,
        @Nullable Integer nameSourceId,
        @Nullable Integer degreeSourceId,
        @Nullable String genderId,
        @Nullable Integer genderSourceId,
        @Nullable LocalDate deathDate,
        @Nullable Integer lifeDateSourceId
) {

}
