/*
 * Models the top-level JSON of a BankID profile call, which Jackson reads into this record through
 * its canonical constructor. Sub and txn are required: Lombok's constructor checks throw
 * NullPointerException if either is null, so a payload lacking them cannot be read into this
 * record. Every other component may be absent. Person data can appear both directly here and
 * inside verified_claims, whose claims object has the same shape minus preferred_username.
 */
package cz.sollania.portaro.auth.bankid.reponse;

import com.fasterxml.jackson.annotation.JsonProperty;

import cz.sollania.portaro.commons.validation.nullablenotblank.NullableNotBlank;
import cz.sollania.portaro.commons.validation.nullablenotempty.NullableNotEmpty;
import cz.sollania.portaro.user.Gender;

import java.time.Instant;
import java.time.LocalDate;
import java.util.List;

import lombok.NonNull;

import org.springframework.lang.Nullable;

/**
 * A payload {"sub":"a","txn":"b","verified_claims":{"claims":{"given_name":"X"}}} gives
 * givenName() as null but verifiedClaims().claims().givenName() as X, so callers must choose which
 * of the two sources to read. Nested types such as addresses, idcards and paymentAccountsDetails
 * are shared with BankIDProfileClaims, so both levels deserialize them the same way.
 */
public record BankIDProfileResponse(
        @NonNull
        String sub,
        @NonNull
        String txn,
        @JsonProperty("verified_claims")
        @Nullable
        BankIDProfileVerifiedClaims verifiedClaims,
        @JsonProperty("title_prefix")
        @NullableNotBlank
        String titlePrefix,
        @JsonProperty("title_suffix")
        @NullableNotBlank
        String titleSuffix,
        @JsonProperty("given_name")
        @NullableNotBlank
        String givenName,
        @JsonProperty("middle_name")
        @NullableNotBlank
        String middleName,
        @JsonProperty("family_name")
        @NullableNotBlank
        String familyName,
        @JsonProperty("preferred_username")
        @NullableNotBlank
        String preferredUsername,
        @JsonProperty("gender")
        @Nullable
        Gender gender,
        @JsonProperty("birthdate")
        @Nullable
        LocalDate birthDate,
        @JsonProperty("birthnumber")
        @NullableNotBlank
        String birthNumber,
        @Nullable
        Integer age,
        @Nullable
        Boolean majority,
        @JsonProperty("date_of_death")
        @NullableNotBlank
        LocalDate deathDate,
        @NullableNotBlank
        String birthplace,
        @JsonProperty("birthcountry")
        @NullableNotBlank
        String birthCountry,
        @NullableNotEmpty
        List<String> nationalities,
        @JsonProperty("maritalstatus")
        @Nullable
        BankIDProfileMaritalStatusType maritalStatus,
        @NullableNotEmpty
        List<BankIDProfileAddressResponse> addresses,
        @NullableNotEmpty
        List<BankIDIdcard> idcards,
        @NullableNotBlank
        String email,
        @JsonProperty("phone_number")
        @NullableNotBlank
        String phoneNumber,
        @Nullable
        Boolean pep,
        @JsonProperty("limited_legal_capacity")
        @Nullable
        Boolean limitedLegalCapacity,
        @JsonProperty("paymentAccounts")
        @NullableNotEmpty
        List<String> paymentAccounts,
        @JsonProperty("paymentAccountsDetails")
        @NullableNotEmpty
        List<BankIDPaymentAccountDetails> paymentAccountsDetails,
        @JsonProperty("updated_at")
        @Nullable
        Instant updatedAt
) {
}
