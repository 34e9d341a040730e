/*
 * Narrows the resolver contract so that these resolvers return a RestrictionConstraint. Being
 * sealed, only ConstraintCombination and RecordHasFieldValue may implement it.
 */
package cz.sollania.portaro.record.detail.constraints;

import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.record.RecordIdFondPair;

import lombok.NonNull;

public sealed interface RestrictionConstraintResolver extends RecordConstraintResolver permits ConstraintCombination, RecordHasFieldValue {
    @Override
    RestrictionConstraint resolve(@NonNull RecordIdFondPair sourceRecord, Department ctx, ConstraintsResolvingHelper helper);
}
