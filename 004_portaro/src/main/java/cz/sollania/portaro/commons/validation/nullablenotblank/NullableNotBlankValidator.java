/*
 * Accepts null strings and passes any other string through StringUtil.hasTrimmedLength.
 */
package cz.sollania.portaro.commons.validation.nullablenotblank;

import cz.sollania.portaro.commons.util.StringUtil;

import jakarta.validation.ConstraintValidator;
import jakarta.validation.ConstraintValidatorContext;

public class NullableNotBlankValidator implements ConstraintValidator<NullableNotBlank, String> {

    @Override
    public boolean isValid(final String s, final ConstraintValidatorContext constraintValidatorContext) {
        // Null short-circuits to valid, so only a non-null value reaches StringUtil.
        return s == null || StringUtil.hasTrimmedLength(s);
    }

}
