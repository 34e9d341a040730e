/*
 * Pairs a non-null value with an optional origin; init creates one whose origin is null.
 */
package cz.sollania.portaro.record.edit;

import jakarta.annotation.Nullable;

import lombok.NonNull;

public record OriginTracker<T, O>(
        @NonNull T value,
        @Nullable O origin
) {

    public static <T, O> OriginTracker<T, O> init(@NonNull T value) {
        return new OriginTracker<>(value, null);
    }

}
