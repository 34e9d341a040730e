/*
 * Constraint resolver requiring the record to belong to one fixed fond. Its resolve ignores the
 * source record, department and helper, and returns a HavingFond for that fond.
 */
package cz.sollania.portaro.record.detail.constraints;

import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.record.RecordIdFondPair;
import cz.sollania.portaro.record.fond.Fond;

import lombok.NonNull;

public record RecordHasFondDef(@NonNull Fond fond) implements RecordConstraintResolver {

	@Override
	public HavingFond resolve(@NonNull RecordIdFondPair sourceRecord, Department ctx, ConstraintsResolvingHelper resolvingHelper) {
		return new HavingFond(fond);
	}

	@Override
	public String toString() {
		return "record.fond must be " + fond;
	}
}
