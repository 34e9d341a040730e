/*
 * Carries the claims nested under verified_claims of a BankID userinfo response, with the same
 * fields as BankIDUserInfoResponse except sub, txn and verified_claims.
 */
package cz.sollania.portaro.auth.bankid.reponse;

import com.fasterxml.jackson.annotation.JsonProperty;

import cz.sollania.portaro.commons.validation.nullablenotblank.NullableNotBlank;
import cz.sollania.portaro.user.Gender;

import java.time.Instant;
import java.time.LocalDate;

import org.springframework.lang.Nullable;

public record BankIDUserInfoClaims(
        @NullableNotBlank
        String name,
        @JsonProperty("given_name")
        @NullableNotBlank
        String givenName,
        @JsonProperty("family_name")
        @NullableNotBlank
        String familyName,
        @JsonProperty("middle_name")
        @NullableNotBlank
        String middleName,
        @JsonProperty("nickname")
        @NullableNotBlank
        String nickname,
        @JsonProperty("preferred_username")
        @NullableNotBlank
        String preferredUsername,
        @NullableNotBlank
        String email,
        @Nullable
        @JsonProperty("email_verified")
        Boolean emailVerified,
        @Nullable
        Gender gender,
        @JsonProperty("birthdate")
        @Nullable
        LocalDate birthDate,
        @JsonProperty("zoneinfo")
        @NullableNotBlank
        String zoneInfo,
        @NullableNotBlank
        String locale,
        @JsonProperty("phone_number")
        @NullableNotBlank
        String phoneNumber,
        @JsonProperty("phone_number_verified")
        @Nullable
        Boolean phoneNumberVerified,
        @JsonProperty("updated_at")
        @Nullable
        Instant updatedAt
) {
}
