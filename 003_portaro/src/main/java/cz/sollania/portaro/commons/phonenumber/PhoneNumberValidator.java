/*
 * Checks and normalises phone numbers with libphonenumber. Text counts as valid when
 * PhoneNumberUtil can parse it, using defaultRegion for numbers written without a country prefix,
 * and then accepts the result as a valid number. apply, validate, throwIfInvalid and toE164 all go
 * through getValidPhoneNumber, so they agree on what is valid.
 */
package cz.sollania.portaro.commons.phonenumber;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;

import cz.sollania.portaro.commons.localization.Texts;
import cz.sollania.portaro.commons.validation.Validity;

import java.util.Optional;
import java.util.function.Function;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

@RequiredArgsConstructor
public class PhoneNumberValidator implements Function<String,Boolean> {

    /**
     * Region code that callers can pass as defaultRegion for nationally written Czech numbers.
     */
    public static final String CZECH_REGION = "CZ";

    private final PhoneNumberUtil phoneNumberUtil = PhoneNumberUtil.getInstance();

    @NonNull
    private final String defaultRegion;

    @Override
    public Boolean apply(String value) {
        return getValidPhoneNumber(value).isPresent();
    }

    public Validity validate(String fieldName, String value) {
        boolean isNumberValid = apply(value);
        // The Validity carries the field name, the rule name "format", the outcome and a coded
        // message for the failure case.
        return new Validity(fieldName, "format", isNumberValid, Texts.ofMessageCoded("validation.WrongFormat"));
    }

    public void throwIfInvalid(@NonNull String source) throws InvalidPhoneNumberException {
        if (!apply(source)) {
            throw new InvalidPhoneNumberException(source);
        }
    }

    public String toE164(String value) throws InvalidPhoneNumberException {
        throwIfInvalid(value);
        // The text is parsed twice, once in throwIfInvalid and once here, so orElseThrow cannot
        // fail; for example "777 123 456" with region CZ yields "+420777123456".
        return phoneNumberUtil.format(getValidPhoneNumber(value).orElseThrow(), PhoneNumberUtil.PhoneNumberFormat.E164);
    }

    private Optional<Phonenumber.PhoneNumber> getValidPhoneNumber(String value) {
        try {
            Phonenumber.PhoneNumber pn = phoneNumberUtil.parse(value, defaultRegion);
            if (phoneNumberUtil.isValidNumber(pn)) {
                return Optional.of(pn);
            }
            return Optional.empty();
        } catch (NumberParseException e) {
            return Optional.empty();
        }
    }

}
