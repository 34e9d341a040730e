/*
 * A record resolver that resolves to the source record itself, as a one-element set, and ignores
 * both the department and the helper.
 */
package cz.sollania.portaro.record.detail.constraints;

import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.record.RecordIdFondPair;

import java.util.Set;

import lombok.NonNull;

public record ThisFieldRecordResolver() implements ConstraintRecordResolver {

    public static ThisFieldRecordResolver create() {
        return new ThisFieldRecordResolver();
    }

    @Override
    public Set<RecordIdFondPair> resolve(@NonNull RecordIdFondPair sourceRecord, Department ctx, ConstraintsResolvingHelper helper) {
        return Set.of(sourceRecord);
    }

    @Override
    public String toString(){
        // A fixed label, because the record has no components to print.
        return "{thisField}:record";
    }

}
