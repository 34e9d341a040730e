/*
 * Lets a record satisfy Ordered by returning its JSON-exposed order component from getOrder.
 */
package cz.sollania.portaro.commons.object;

import com.fasterxml.jackson.annotation.JsonProperty;

public interface OrderedRecord extends Ordered {

	@JsonProperty
	Integer order();

	@Override
	default Integer getOrder() {
		return order();
	}

}
