/*
 * Loads the source record through the helper, so the record being edited is used directly, and
 * returns what the finder's getFirstIn yields for it. How a missing field is handled depends on
 * the supplied finder.
 */
package cz.sollania.portaro.record.detail.constraints;

import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.record.RecordIdFondPair;
import cz.sollania.portaro.record.detail.RecordFieldFinder;
import cz.sollania.portaro.record.detail.value.ScalarFieldValue;

import lombok.NonNull;

public record FieldValueResolver<VH extends ScalarFieldValue<VH, ?>, RET>
        (@NonNull RecordFieldFinder<VH, RET> fieldFinder) implements ValueResolver<RET> {
    @Override
    public RET resolve(@NonNull RecordIdFondPair sourceRecord, Department ctx, ConstraintsResolvingHelper resolvingHelper) {
        cz.sollania.portaro.record.Record record = resolvingHelper.loadDetailedRecord(sourceRecord);
        return fieldFinder.getFirstIn(record);
    }
}
