package cz.sollania.portaro.user.contact;

import cz.sollania.portaro.commons.object.ValuableRecord;
import cz.sollania.portaro.commons.util.StringUtil;
import cz.sollania.portaro.commons.validation.nullablenotblank.NullableNotBlank;

import jakarta.validation.constraints.NotNull;
import jakarta.validation.constraints.Size;

import lombok.NonNull;
import lombok.experimental.FieldNameConstants;

/** {@link jakarta.validation.Validator#validate(Object)} ready record for user e-mail editation */
@FieldNameConstants
public record UserEmailEditationRequest(
        @NotNull @NullableNotBlank @Size(max = UserEmailEditationRequest.PROPERTY_VALUE_MAX_LENGTH) String value,
        @NotNull SourceOfData source
) implements ValuableRecord<String> {

    /**
     * Name under which this object is validated.
     */
    public static final String OBJECT_NAME = "email.edit";

    /**
     * Upper bound for the e-mail value length, in characters.
     */
    public static final int PROPERTY_VALUE_MAX_LENGTH = 80;

    /**
     * creates instance or throws if value is blank
     */
    public static UserEmailEditationRequest createValidated(final @NonNull String value, final @NonNull SourceOfData source) {
        StringUtil.requireNotBlank(value);
        return new UserEmailEditationRequest(value, source);
    }
}
