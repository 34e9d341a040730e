/*
 * Holds one postal address from a BankID profile, with Jackson mapping lowercase or snake_case
 * keys such as streetnumber, ruian_reference and cityarea onto camelCase components.
 */
package cz.sollania.portaro.auth.bankid.reponse;

import com.fasterxml.jackson.annotation.JsonProperty;

import cz.sollania.portaro.commons.validation.nullablenotblank.NullableNotBlank;

import org.springframework.lang.NonNull;

public record BankIDProfileAddressResponse(
        @NonNull
        BankIDProfileAddressType type,
        @NullableNotBlank
        String street,
        @JsonProperty("buildingapartment")
        @NullableNotBlank
        String buildingApartment,
        @JsonProperty("streetnumber")
        @NullableNotBlank
        String streetNumber,
        @NonNull
        String city,
        @NonNull
        String zipcode,
        @NonNull
        String country,
        @JsonProperty("ruian_reference")
        @NullableNotBlank
        String ruianReference,
        @JsonProperty("cityarea")
        @NullableNotBlank
        String cityArea
) {
}
