/*
 * Holds the MojeID user-info JSON as read by Jackson, with @JsonProperty mapping the snake_case
 * and "mojeid_"-prefixed keys onto the components. Only sub is non-null; every other claim may be
 * absent and arrives as null, which MojeIDPopulator checks field by field. birthdate is bound to
 * LocalDate and the flags to Boolean, so a missing flag is null rather than false.
 */
package cz.sollania.portaro.auth.mojeid;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.time.LocalDate;

import lombok.NonNull;

import org.springframework.lang.Nullable;

public record MojeIDUserInfoResponse(
        @NonNull String sub,
        @Nullable @JsonProperty("openid2_id") String openId2Id,
        @Nullable @JsonProperty("given_name") String givenName,
        @Nullable @JsonProperty("family_name") String familyName,
        @Nullable @JsonProperty("email") String email,
        @Nullable @JsonProperty("mojeid_email_notify") String emailNotify,
        @Nullable @JsonProperty("mojeid_email_next") String emailNext,
        @Nullable @JsonProperty("mojeid_address_def") Address addressDef,
        @Nullable @JsonProperty("address") Address address,
        @Nullable @JsonProperty("mojeid_address_bill") Address addressBill,
        @Nullable @JsonProperty("mojeid_address_ship") Address addressShip,
        @Nullable @JsonProperty("phone_number") String phoneNumber,
        @Nullable @JsonProperty("mojeid_phone_mobile") String phoneMobile,
        @Nullable @JsonProperty("mojeid_phone_home") String phoneHome,
        @Nullable @JsonProperty("mojeid_phone_office") String phoneOffice,
        @Nullable @JsonProperty("mojeid_phone_fax") String phoneFax,
        @Nullable @JsonProperty("birthdate") LocalDate birthDate,
        @Nullable @JsonProperty("gender") String gender,
        @Nullable @JsonProperty("mojeid_ident_card") String identCard,
        @Nullable @JsonProperty("mojeid_ident_pass") String identPass,
        @Nullable @JsonProperty("mojeid_isic") String isic,
        @Nullable @JsonProperty("mojeid_student") Boolean student,
        @Nullable @JsonProperty("mojeid_valid") Boolean valid,
        @Nullable @JsonProperty("mojeid_bank_account_iban") String bankAccountIban,
        @Nullable @JsonProperty("mojeid_isds") String isds,
        @Nullable @JsonProperty("mojeid_nia") Boolean nia
) {
    // Address claim shared by the four address fields. country is passed to Country.getByAlpha2,
    // so it is treated as an alpha-2 code. formatted and region are not read by MojeIDPopulator.
    public record Address(
            @Nullable String formatted,
            @Nullable @JsonProperty("street_address") String streetAddress,
            @Nullable String locality,
            @Nullable String region,
            @Nullable @JsonProperty("postal_code") String postalCode,
            @Nullable String country
    ) {}
}
