/*
 * Resolves the UUID of the record held as a target reference in the first field of the given type
 * within the source record. The record is loaded through the helper, so the record being edited is
 * read directly. The fond is dropped from the result, and a missing reference throws
 * NoTargetInFieldException.
 */
package cz.sollania.portaro.record.detail.constraints;

import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.record.RecordIdFondPair;
import cz.sollania.portaro.record.detail.FieldTypeId;
import cz.sollania.portaro.record.detail.RecordFieldFinder;

import java.util.UUID;

import lombok.NonNull;

public record FieldTargetReferenceResolver(@NonNull FieldTypeId typeId) implements ValueResolver<UUID> {
    @Override
    public UUID resolve(@NonNull RecordIdFondPair sourceRecord, Department ctx, ConstraintsResolvingHelper resolvingHelper) {
        cz.sollania.portaro.record.Record record = resolvingHelper.loadDetailedRecord(sourceRecord);
        return RecordFieldFinder.targetReferenceByDeepTypeId(typeId).findFirstIn(record)
                .map(recordIdFondPair -> recordIdFondPair.id().id())
                .orElseThrow(() -> new NoTargetInFieldException(record, typeId));
    }
}
