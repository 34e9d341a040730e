/*
 * Command carrying a record and a department, taken by record-based converters such as
 * ComplexDetailedRecordValueCommandConverter.
 */
package cz.sollania.portaro.record.detail.value;

import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.record.Record;

import lombok.NonNull;

public record DetailedRecordValueCommand(
        @NonNull Record record,
        @NonNull Department ctx
) implements FieldValueCommand {


}
