/*
 * Immutable holder for the trimmed leader text of a record.
 */
package cz.sollania.portaro.record.detail.appservermarc;

import lombok.NonNull;

public record LeaderAppserverMarcResponse(
        @NonNull String value
) {
}
