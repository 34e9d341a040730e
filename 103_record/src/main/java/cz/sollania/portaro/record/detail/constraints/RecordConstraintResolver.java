/*
 * Sealed contract that turns a source record, a department context and a shared helper into a
 * RecordConstraint; only the five permitted resolver kinds can implement it.
 */
package cz.sollania.portaro.record.detail.constraints;

import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.record.RecordIdFondPair;

import lombok.NonNull;

public sealed interface RecordConstraintResolver permits RecordHasFondDef, RecordHasGivenReferencedRecord, RecordIsActive, RestrictionConstraintResolver, SimpleParameterConstraintResolver {
    RecordConstraint resolve(@NonNull RecordIdFondPair sourceRecord, Department ctx, ConstraintsResolvingHelper resolvingHelper);
}
