package cz.sollania.portaro.commons.object.filter;

import java.util.function.Predicate;

import lombok.NonNull;

/**
 * Filter, který kontroluje, zda daný řetězec začíná daným požadovaným prefixem.
 * Za případné varianty s contains/endsWith je třeba doimplementovat nový typ filtru.
 */
public record StartsWithPredicate(@NonNull String desiredPrefix) implements Predicate<@NonNull String> {

    @Override
    public boolean test(@NonNull final String input) {
        // Case-sensitive; an empty prefix accepts every input.
        return input.startsWith(desiredPrefix);
    }

    @Override
    public String toString() {
        // Renders as a wildcard pattern; for example, prefix "ab" gives "ab*".
        return desiredPrefix + '*';
    }
}
