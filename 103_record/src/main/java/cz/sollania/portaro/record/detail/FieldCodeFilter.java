/*
 * Predicate that accepts elements whose code is in a fixed set; null elements are rejected.
 */
package cz.sollania.portaro.record.detail;

import java.util.Collection;
import java.util.Set;
import java.util.function.Predicate;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

@RequiredArgsConstructor
public class FieldCodeFilter<E extends WithCode> implements Predicate<E> {
    @NonNull
    private final Collection<String> acceptableCodes;

    /**
     * Single-code form, stored as a one-element set.
     */
    public FieldCodeFilter(@NonNull String acceptableCode) {
        acceptableCodes = Set.of(acceptableCode);
    }

    /**
     * Set.of throws on duplicate or null codes, so each code must be given once.
     */
    public static <E extends Field<?>> FieldCodeFilter<E> of(@NonNull String... acceptableCodes) {
        return new FieldCodeFilter<>(Set.of(acceptableCodes));
    }

    @Override
    public boolean test(E f) {
        return f != null && acceptableCodes.contains(f.getCode());
    }

}
