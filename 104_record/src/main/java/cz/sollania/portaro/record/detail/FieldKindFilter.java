/*
 * Predicate that accepts a non-null field whose kind string exactly equals the kind given at
 * construction, such as one of the kind constants on Field; null fields never match.
 */
package cz.sollania.portaro.record.detail;

import java.util.function.Predicate;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

@RequiredArgsConstructor
public class FieldKindFilter<E extends Fieldable<?>> implements Predicate<E> {

    @NonNull
    private final String wantedKind;

    @Override
    public boolean test(E field) {
        return (field != null) && field.getKind().equals(wantedKind);
    }

}
