/*
 * Response view of a shelf map, with its display text, image bytes, image size and image presence.
 */
package cz.sollania.portaro.exemplar.regal;

import lombok.NonNull;

import org.jspecify.annotations.Nullable;

public record RegalMapResponse(
        @NonNull String id,
        @NonNull String text,
        @Nullable String information,
        byte @Nullable [] map,
        @Nullable Integer mapWidth,
        @Nullable Integer mapHeight,
        boolean hasMap
) {}
