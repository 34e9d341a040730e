/*
 * Lets a record satisfy NonNullOrdered: its JSON-serialized order() component also answers
 * getOrder.
 */
package cz.sollania.portaro.commons.object;

import com.fasterxml.jackson.annotation.JsonProperty;

import lombok.NonNull;

public interface NonNullOrderedRecord extends NonNullOrdered {
	@JsonProperty
	@NonNull Integer order();

	@Override
	@NonNull
	default Integer getOrder() {
		return order();
	}
}
