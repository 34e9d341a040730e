/*
 * Rebuilds a negation for another field type. The base class converts the negated restriction with
 * the given converter, and this class wraps the result in a new Not of the target field type, so
 * only the inner node is converted.
 */
package cz.sollania.portaro.search.restriction.convert;

import cz.sollania.portaro.search.restriction.Not;
import cz.sollania.portaro.search.restriction.Restriction;

import lombok.NonNull;

import org.springframework.core.convert.converter.Converter;

/**
 * Converts negation of one field type to negation of other field type.
 */
public class FieldTypeConvertingNotConverter<FIELD, TARGET_FIELD> extends AbstractNotConverter<FIELD, Restriction<? extends TARGET_FIELD>> {

    public FieldTypeConvertingNotConverter(@NonNull Converter<Restriction<? extends FIELD>, Restriction<? extends TARGET_FIELD>> restrictionConverter) {
        super(restrictionConverter);
    }

    @Override
    protected Restriction<? extends TARGET_FIELD> convertNot(Restriction<? extends TARGET_FIELD> negatedValue) {
        return new Not<TARGET_FIELD>(negatedValue);
    }
}
