/*
 * Pairs an id with a value. Equality and the hash depend on the id alone.
 */
package cz.sollania.portaro.commons.object;

import cz.sollania.portaro.commons.util.ObjectUtil;

import java.util.function.Function;

import lombok.NonNull;

public record IdentifiedValue<ID, VALUE>(@NonNull ID id, @NonNull VALUE value)
        implements IdentifiedRecord<ID> {

    public static <ID, VALUE> IdentifiedValue<ID,VALUE> of(@NonNull ID id, @NonNull VALUE value) {
        return new IdentifiedValue<>(id, value);
    }

    /**
     * Keeps the id and maps only the value. A mapper returning null is rejected by the non-null
     * check on of.
     */
    public <MAPPED_VALUE> IdentifiedValue<ID,MAPPED_VALUE> mapValue(Function<VALUE, MAPPED_VALUE> mapper) {
        MAPPED_VALUE mappedValue = mapper.apply(value);
        return of(id, mappedValue);
    }

    /**
     * Two instances with the same id but different values are equal. The hash uses the id too, so
     * it stays consistent.
     */
    @Override public boolean equals(Object o) { return ObjectUtil.equals(this, o, IdentifiedValue.class, IdentifiedValue::id); }
    @Override public int hashCode() { return getId().hashCode(); }

}
