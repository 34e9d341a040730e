/*
 * Immutable table of contents with an optional pdf reference and required text.
 */
package cz.sollania.portaro.record.detail.appservermarc;

import lombok.NonNull;

import org.springframework.lang.Nullable;

public record TocAppserverMarcResponse(
        @Nullable String pdf,
        @NonNull String value
) {
}
