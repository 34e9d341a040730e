/*
 * Maps a FalseRestriction to a new FalseRestriction of the target field type. The source carries
 * nothing to copy, so it is never read and a new instance is returned on every call.
 */
package cz.sollania.portaro.search.restriction.convert;

import cz.sollania.portaro.search.restriction.FalseRestriction;
import cz.sollania.portaro.search.restriction.Restriction;

import org.springframework.core.convert.converter.Converter;

/**
 * False restriction stays false whatever the field type is.
 */
public class FieldTypeConvertingFalseRestrictionConverter<FIELD, TARGET_FIELD> implements Converter<FalseRestriction<FIELD>, Restriction<? extends TARGET_FIELD>> {

    @Override
    public Restriction<? extends TARGET_FIELD> convert(FalseRestriction<FIELD> source) {
        return new FalseRestriction<TARGET_FIELD>();
    }
}
