/*
 * Narrows Ordered so that getOrder is annotated as never returning null.
 */
package cz.sollania.portaro.commons.object;

import lombok.NonNull;

public interface NonNullOrdered extends Ordered {
	@NonNull
	@Override
	Integer getOrder();
}
