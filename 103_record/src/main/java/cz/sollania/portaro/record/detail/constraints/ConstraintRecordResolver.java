/*
 * Contract for turning a source record, department context and resolving helper into a set of
 * record pairs. The interface is sealed, so its only implementations are the joined resolver and
 * the this-field resolver.
 */
package cz.sollania.portaro.record.detail.constraints;

import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.record.RecordIdFondPair;

import java.util.Set;

import lombok.NonNull;

/// Resolves a set of records for the given source record.
public sealed interface ConstraintRecordResolver
        permits JoinedConstraintRecordResolver, ThisFieldRecordResolver {

    Set<RecordIdFondPair> resolve(@NonNull RecordIdFondPair sourceRecord, Department ctx,
                                  ConstraintsResolvingHelper resolvingHelper);
}
