/*
 * Accepts a field only if it is non-null, has a value holder and has no child fields; null yields
 * false.
 */
package cz.sollania.portaro.record.detail;

import java.util.function.Predicate;

import lombok.NoArgsConstructor;

@NoArgsConstructor
public class ValuedAndNonsubfieldedFieldFilter<E extends Field<?>> implements Predicate<E> {

    @Override
    public boolean test(E field) {
        return field != null && field.hasValueHolder() && field.getFields().isEmpty();
    }

}
