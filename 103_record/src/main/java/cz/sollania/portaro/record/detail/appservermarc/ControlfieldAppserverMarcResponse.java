/*
 * Immutable controlfield carrying its tag number and raw text.
 */
package cz.sollania.portaro.record.detail.appservermarc;

import lombok.NonNull;

public record ControlfieldAppserverMarcResponse(
        @NonNull String number,
        @NonNull String value
) {
}
