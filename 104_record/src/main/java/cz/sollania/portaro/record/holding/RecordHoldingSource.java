/*
 * Immutable domain value for one typed source of a holding, linking the holding id, the source
 * type and the event that created the source.
 */
package cz.sollania.portaro.record.holding;

import cz.sollania.portaro.commons.object.Identified;

import java.util.UUID;

import lombok.EqualsAndHashCode;
import lombok.NonNull;
import lombok.Value;

@Value
@EqualsAndHashCode(onlyExplicitlyIncluded = true)
public class RecordHoldingSource implements Identified<UUID> {

    @NonNull
    @EqualsAndHashCode.Include
    UUID id;

    @NonNull
    UUID recordHoldingId;

    @NonNull
    RecordHoldingSourceType type;

    @NonNull
    UUID creationEventId;

    /**
     * True only when other has the same holding id and the same type; other must not be null.
     */
    public boolean isOfSameHoldingAndType(RecordHoldingSource other) {
        return other.getRecordHoldingId().equals(recordHoldingId) && isOfSameType(other);
    }

    public boolean isOfSameType(RecordHoldingSource other) {
        return other.getType().equals(type);
    }

}
