/*
 * Sealed root of the inputs to field value conversion. Each one carries a department context
 * through ctx().
 */
package cz.sollania.portaro.record.detail.value;

import cz.sollania.portaro.department.Department;

import lombok.NonNull;

public sealed interface FieldValueCommand permits RecordFieldValueCommand, ScalarFieldValueCommand {

    @NonNull
    Department ctx();
}
