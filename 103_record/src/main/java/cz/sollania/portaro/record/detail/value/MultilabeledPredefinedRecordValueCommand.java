/*
 * Sets a field to a link to an existing record, carrying the link target, an origin pair, the
 * labels to show and a department.
 */
package cz.sollania.portaro.record.detail.value;

import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.record.RecordIdFondPair;

import java.util.List;

import lombok.NonNull;

public record MultilabeledPredefinedRecordValueCommand(
    @NonNull RecordIdFondPair recordLink,
    @NonNull RecordIdFondPair originId,
    @NonNull List<FieldLabel> fieldLabels,
    @NonNull Department ctx)
    implements RecordFieldValueCommand {
}
