/*
 * A Bean Validation check for collections. It rejects only an empty collection, so null passes and
 * a one-element list passes.
 */
package cz.sollania.portaro.commons.validation.nullablenotempty;

import jakarta.validation.ConstraintValidator;
import jakarta.validation.ConstraintValidatorContext;

import java.util.Collection;

public class NullableNotEmptyValidator implements ConstraintValidator<NullableNotEmpty, Collection<?>> {

    @Override
    public boolean isValid(Collection<?> value, ConstraintValidatorContext constraintValidatorContext) {
        return value == null || !value.isEmpty();
    }
}
