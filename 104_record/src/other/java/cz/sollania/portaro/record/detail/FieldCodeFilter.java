/*
 * Predicate that accepts a non-null element whose code belongs to a fixed collection of codes; the
 * single-code constructor and the of factory wrap one code in an immutable set.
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

    public FieldCodeFilter(@NonNull String acceptableCode) {
        this.acceptableCodes = Set.of(acceptableCode);
    }

    /**
     * The factory narrows the element type to Fieldable, so callers filtering fields need no
     * explicit type argument.
     */
    public static <E extends Fieldable<?>> FieldCodeFilter<E> of(@NonNull String acceptableCode) {
        return new FieldCodeFilter<>(acceptableCode);
    }

    @Override
    public boolean test(E f) {
        return (f != null) && acceptableCodes.contains(f.getCode());
    }
}
