/*
 * Wraps the holding saved by an upsert; savedHolding must not be null.
 */
package cz.sollania.portaro.record.holding;

import lombok.NonNull;

public record RecordHoldingUpsertResult(
        @NonNull RecordHolding savedHolding
) {
}
