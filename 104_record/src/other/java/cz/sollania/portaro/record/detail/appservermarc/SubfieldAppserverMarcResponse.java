/*
 * Immutable value for one subfield to write: its code and text value, plus the linked record's
 * UUID, kinded id and fond id for record links only.
 */
package cz.sollania.portaro.record.detail.appservermarc;

import java.util.UUID;

import lombok.NonNull;

import org.springframework.lang.Nullable;

public record SubfieldAppserverMarcResponse(@NonNull String code, @NonNull String value, @Nullable UUID recordId,
                                            @Nullable Integer recordKindedId, @Nullable Integer recordFondId) {
}
