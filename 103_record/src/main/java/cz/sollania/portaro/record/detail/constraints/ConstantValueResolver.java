package cz.sollania.portaro.record.detail.constraints;

import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.record.RecordIdFondPair;

import java.util.function.Supplier;

import lombok.NonNull;

/// Always resolves to the value of the given supplier, regardless of the source record.
public record ConstantValueResolver<T>(@NonNull Supplier<T> value) implements ValueResolver<T> {

    /**
     * The source record, department and helper are ignored; the supplier is called anew on every
     * resolve, so its result may change between calls.
     */
    @Override
    public T resolve(@NonNull RecordIdFondPair sourceRecord, Department ctx,
                     ConstraintsResolvingHelper resolvingHelper) {
        return value.get();
    }
}
