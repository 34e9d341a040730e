package cz.sollania.portaro.ext.alive.datatypes;

import lombok.NonNull;

/**
 * Represents a single validation issue returned by the API.
 */
public record ValidationError(
        @NonNull String path,
        @NonNull String code,
        @NonNull String message
) {}
