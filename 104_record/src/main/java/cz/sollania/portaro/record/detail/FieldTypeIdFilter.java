/*
 * Predicate that keeps only non-null elements whose code is among the accepted codes, so it can be
 * used in stream filters over fields or anything else with a code.
 */
package cz.sollania.portaro.record.detail;

import java.util.Collection;
import java.util.Set;
import java.util.function.Predicate;

import lombok.AllArgsConstructor;
import lombok.NonNull;

@AllArgsConstructor
public class FieldTypeIdFilter<E extends WithCode> implements Predicate<E> {

    @NonNull
    private final Collection<String> acceptableCodes;

    public FieldTypeIdFilter(@NonNull String acceptableCode) {
        this.acceptableCodes = Set.of(acceptableCode);
    }

    public static <E extends Fieldable<?>> FieldTypeIdFilter<E> of(@NonNull String acceptableCode) {
        return new FieldTypeIdFilter<>(acceptableCode);
    }

    @Override
    public boolean test(E f) {
        // A null element is rejected rather than failing; a code counts only when it is exactly
        // one of the accepted codes, e.g. "245" passes a filter built from "245".
        return f != null && acceptableCodes.contains(f.getCode());
    }

}
