/*
 * Rebuilds an and/or junction for another field type. The base class converts each item with the
 * given restriction converter, and this class wraps the converted list in a Conjunction or
 * Disjunction of the target field type, keeping the kind and the item order. Nested junctions are
 * rebuilt only if the given converter itself handles them.
 */
package cz.sollania.portaro.search.restriction.convert;

import cz.sollania.portaro.search.restriction.Conjunction;
import cz.sollania.portaro.search.restriction.Disjunction;
import cz.sollania.portaro.search.restriction.Restriction;

import java.util.List;

import lombok.NonNull;

import org.springframework.core.convert.converter.Converter;

/**
 * Converts junction of one field type to the same kind of junction of other field type.
 */
public class FieldTypeConvertingJunctionConverter<FIELD, TARGET_FIELD> extends AbstractJunctionConverter<FIELD, Restriction<? extends TARGET_FIELD>> {

    public FieldTypeConvertingJunctionConverter(@NonNull Converter<Restriction<? extends FIELD>, Restriction<? extends TARGET_FIELD>> restrictionConverter) {
        super(restrictionConverter);
    }

    @Override
    protected Restriction<? extends TARGET_FIELD> convertConjunction(List<Restriction<? extends TARGET_FIELD>> convertedJunctionItems) {
        return new Conjunction<TARGET_FIELD>(convertedJunctionItems);
    }

    @Override
    protected Restriction<? extends TARGET_FIELD> convertDisjunction(List<Restriction<? extends TARGET_FIELD>> convertedJunctionItems) {
        return new Disjunction<TARGET_FIELD>(convertedJunctionItems);
    }
}
