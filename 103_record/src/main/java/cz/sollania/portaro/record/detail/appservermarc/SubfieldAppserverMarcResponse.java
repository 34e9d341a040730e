/*
 * Immutable subfield with code and value, plus an optional linked record id and origin id, each
 * paired with its fond id.
 */
package cz.sollania.portaro.record.detail.appservermarc;

import java.util.UUID;

import lombok.NonNull;

import org.springframework.lang.Nullable;

public record SubfieldAppserverMarcResponse(
        @NonNull String code,
        @NonNull String value,
        @Nullable UUID recordId,
        @Nullable Integer fondId,
        @Nullable UUID originId,
        @Nullable Integer originFondId
) {
}
