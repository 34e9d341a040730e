/*
 * Holds one identity document from a BankID profile as an immutable record that Jackson fills from
 * JSON, with the keys valid_to and issue_date mapped onto validityEndDate and issueDate.
 */
package cz.sollania.portaro.auth.bankid.reponse;

import com.fasterxml.jackson.annotation.JsonProperty;

import cz.sollania.portaro.commons.validation.nullablenotblank.NullableNotBlank;
import cz.sollania.portaro.user.contact.IdCardType;

import java.time.LocalDate;

import lombok.NonNull;

import org.springframework.lang.Nullable;

public record BankIDIdcard(
        @NonNull
        IdCardType type,
        @NullableNotBlank
        String description,
        @NonNull
        String country,
        @NonNull
        String number,
        @JsonProperty("valid_to")
        @Nullable
        LocalDate validityEndDate,
        @NullableNotBlank
        String issuer,
        @JsonProperty("issue_date")
        @Nullable
        LocalDate issueDate
) {
}
