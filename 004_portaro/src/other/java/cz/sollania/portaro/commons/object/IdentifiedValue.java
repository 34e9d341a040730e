/*
 * Pairs a non-null id with a non-null value. map keeps the id and transforms the value. hashCode
 * uses only the id, and equals passes the id as the compared key to ObjectUtil.
 */
package cz.sollania.portaro.commons.object;

import cz.sollania.portaro.commons.util.ObjectUtil;

import java.io.Serializable;
import java.util.function.Function;

import lombok.NonNull;

public record IdentifiedValue<ID extends Serializable, VALUE>(
		@NonNull ID id,
		@NonNull VALUE value
)
		implements IdentifiedRecord<ID> {

	public <MAPPED_VALUE> IdentifiedValue<ID, MAPPED_VALUE> map(Function<VALUE, MAPPED_VALUE> mapper) {
		MAPPED_VALUE mappedValue = mapper.apply(value);
		return new IdentifiedValue<>(id, mappedValue);
	}

	@Override
	public boolean equals(Object o) {
		return ObjectUtil.equals(this, o, IdentifiedValue.class, IdentifiedValue::id);
	}

	@Override
	public int hashCode() {
		return this.getId().hashCode();
	}

}
