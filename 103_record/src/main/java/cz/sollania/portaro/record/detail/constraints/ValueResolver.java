/*
 * Sealed contract for computing a value of type T from the source record pair, the department
 * context and the shared helper. Only the four permitted resolvers may implement it.
 */
package cz.sollania.portaro.record.detail.constraints;

import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.record.RecordIdFondPair;

import lombok.NonNull;

public sealed interface ValueResolver<T> permits ConstantValueResolver, FieldValueResolver, FieldOriginReferenceResolver, FieldTargetReferenceResolver {
    
    T resolve(@NonNull RecordIdFondPair sourceRecord, Department ctx, ConstraintsResolvingHelper helper);
    
}
