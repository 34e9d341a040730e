/*
 * Carries one phone number, a flag saying whether it can receive SMS, and the source of the data,
 * with bean validation constraints on the value and the source. createByValidatorResult runs the
 * given PhoneNumberValidator on the value and passes its boolean as the SMS flag to
 * createValidated, which rejects blank values before building the record. getContactType turns the
 * flag into a contact type and is kept out of JSON output.
 */
package cz.sollania.portaro.user;

import cz.sollania.portaro.commons.phonenumber.PhoneNumberValidator;

import com.fasterxml.jackson.annotation.JsonIgnore;

import cz.sollania.portaro.commons.object.ValuableRecord;
import cz.sollania.portaro.commons.util.StringUtil;
import cz.sollania.portaro.commons.validation.nullablenotblank.NullableNotBlank;
import cz.sollania.portaro.user.contact.SourceOfData;
import cz.sollania.portaro.user.contact.ContactType;

import jakarta.validation.constraints.NotNull;

import lombok.NonNull;
import lombok.experimental.FieldNameConstants;

/** {@link Validator#validate(Object)} ready record for <b>external</b> phone validation creation */
@FieldNameConstants
public record PhoneNumberEditationRequest(
        @NotNull @NullableNotBlank String value,
        boolean smsCapable,
        @NotNull SourceOfData source
) implements ValuableRecord<String> {

    public static final String OBJECT_NAME = "phoneNumber.edit";

    public static final int PROPERTY_VALUE_MAX_LENGTH = 80;

    /**
     * creates instance or throws if value does not pass validation
     */
    public static PhoneNumberEditationRequest createValidated(
            final @NonNull String value,
            final boolean smsCapable,
            final @NonNull SourceOfData source
    ) {
        // The canonical constructor does not check for blanks itself, so only instances built
        // through these factories are guaranteed a non-blank value.
        StringUtil.requireNotBlank(value);
        return new PhoneNumberEditationRequest(value, smsCapable, source);
    }

    /**
     * creates instance (sms capable when the validator accepts the number) or throws if value is blank
     */
    public static PhoneNumberEditationRequest createByValidatorResult(
            final @NonNull PhoneNumberValidator phoneNumberValidator,
            final @NonNull String value,
            final @NonNull SourceOfData source
    ) {
        // The validator's verdict is the SMS flag; e.g. a number the validator accepts gives
        // smsCapable true, and getContactType then returns SMS_PHONE.
        return createValidated(value, phoneNumberValidator.apply(value), source);
    }

    @JsonIgnore
    public ContactType getContactType() {
        // Derived from the flag alone, so it cannot disagree with smsCapable.
        return smsCapable() ? ContactType.SMS_PHONE : ContactType.PHONE;
    }

}
