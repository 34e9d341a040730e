package cz.sollania.portaro.record.detail;

import java.util.function.Predicate;

/** Filtr, vracející true pro pole, která mají subpole */
public class SubfieldedFieldFilter<E extends Field<?>> implements Predicate<E> {
    
    @Override
    public boolean test(E field) {
        // A null field counts as having no subfields.
        return field != null && !field.getFields().isEmpty();
    }
    
}
