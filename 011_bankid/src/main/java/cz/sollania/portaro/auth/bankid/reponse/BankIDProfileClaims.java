/*
 * Carries the person claims nested under verified_claims in a BankID profile response, reached as
 * verifiedClaims().claims() through BankIDProfileVerifiedClaims. It repeats the person fields of
 * BankIDProfileResponse but has no sub, txn or preferred_username. No component here carries
 * Lombok's @NonNull, so a claims object missing every key still yields a record, with each
 * component null.
 */
package cz.sollania.portaro.auth.bankid.reponse;

import com.fasterxml.jackson.annotation.JsonProperty;

import cz.sollania.portaro.commons.validation.nullablenotblank.NullableNotBlank;
import cz.sollania.portaro.commons.validation.nullablenotempty.NullableNotEmpty;
import cz.sollania.portaro.user.Gender;

import java.time.Instant;
import java.time.LocalDate;
import java.util.List;

import org.springframework.lang.Nullable;

public record BankIDProfileClaims(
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
        @Nullable
        Gender gender,
        @Nullable
        LocalDate birthdate,
        @NullableNotBlank
        String birthnumber,
        @Nullable
        Integer age,
        @Nullable
        Boolean majority,
        @JsonProperty("date_of_death")
        @NullableNotBlank
        String deathDate,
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
