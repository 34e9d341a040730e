/*
 * A Bean Validation check that a String is already lowercase. Null passes, and mixed case such as
 * "aB" fails.
 */
package cz.sollania.portaro.commons.validation.lowercase;

import jakarta.validation.ConstraintValidator;
import jakarta.validation.ConstraintValidatorContext;

public class LowercaseValidator implements ConstraintValidator<Lowercase, String> {

    @Override
    public boolean isValid(String value, ConstraintValidatorContext constraintValidatorContext) {
        return value == null || value.equals(value.toLowerCase());
    }
}
