/*
 * Parameterless constraint resolver demanding an active record. Its resolve ignores all inputs and
 * returns a new ActiveRecord, and toString gives a readable description of the rule.
 */
package cz.sollania.portaro.record.detail.constraints;

import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.record.RecordIdFondPair;

import lombok.NonNull;

public record RecordIsActive() implements RecordConstraintResolver {

	@Override
	public ActiveRecord resolve(@NonNull RecordIdFondPair sourceRecord, Department ctx, ConstraintsResolvingHelper resolvingHelper) {
		return new ActiveRecord();
	}

	@Override
	public String toString() {
		return "record must be active";
	}
}
