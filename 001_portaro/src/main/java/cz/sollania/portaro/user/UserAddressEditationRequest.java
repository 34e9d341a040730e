/*
 * Holds one address edit: flags for permanent and mailing use, a required data source, and
 * optional street, city, country and postal code. Each text field is either null or non-blank.
 * Maximum lengths for the text properties are published as constants.
 */
package cz.sollania.portaro.user;

import cz.sollania.portaro.commons.geo.Country;
import cz.sollania.portaro.commons.validation.nullablenotblank.NullableNotBlank;
import cz.sollania.portaro.user.contact.SourceOfData;

import jakarta.validation.constraints.NotNull;

import javax.annotation.Nullable;

import lombok.experimental.FieldNameConstants;

@FieldNameConstants
public record UserAddressEditationRequest (
        boolean permanent,
        boolean mailing,
        @NotNull SourceOfData source,
        @NullableNotBlank String street,
        @NullableNotBlank String city,
        @Nullable Country country,
        @NullableNotBlank String postalCode
) {

    public static final int PROPERTY_STREET_MAX_LENGTH = 255;
    public static final int PROPERTY_CITY_MAX_LENGTH = 255;
    public static final int PROPERTY_STATE_MAX_LENGTH = 50;
    public static final int PROPERTY_POSTAL_CODE_MAX_LENGTH = 20;

}
