package cz.sollania.portaro.appserver;

import lombok.NonNull;

import org.jspecify.annotations.Nullable;

/**
 * Chyba vrácená appserverem: číslo chyby a její text.
 */
public record AppserverError(
        @NonNull Integer number,
        @Nullable String message
) {}
