/*
 * A Bean Validation check for phone number strings. It delegates to a PhoneNumberValidator that is
 * built once per validator instance with the argument "CZ".
 */
package cz.sollania.portaro.commons.validation.phonenumber;

import cz.sollania.portaro.commons.phonenumber.PhoneNumberValidator;

import jakarta.validation.ConstraintValidator;
import jakarta.validation.ConstraintValidatorContext;

/**
 * Validator for phone number
 *
 * @see PhoneNumberValidator
 */
public class PhoneNumberConstraintValidator implements ConstraintValidator<PhoneNumber, String> {

    private final PhoneNumberValidator phoneNumberValidator = new PhoneNumberValidator("CZ");

    @Override
    public boolean isValid(String value, ConstraintValidatorContext constraintValidatorContext) {
        // Null is accepted here, so that a missing value is left to a separate required-type
        // annotation.
        if (value == null) {
            // for required value is another annotation
            return true;
        }
        return phoneNumberValidator.apply(value);
    }
}
