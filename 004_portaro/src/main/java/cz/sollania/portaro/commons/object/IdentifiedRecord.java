/*
 * Adapts records to Identified: getId returns the id component, which Jackson exposes as a
 * property.
 */
package cz.sollania.portaro.commons.object;

import com.fasterxml.jackson.annotation.JsonProperty;

public interface IdentifiedRecord<ID> extends Identified<ID> {

	@JsonProperty
	ID id();

	@Override
	default ID getId() {
		return id();
	}

}
