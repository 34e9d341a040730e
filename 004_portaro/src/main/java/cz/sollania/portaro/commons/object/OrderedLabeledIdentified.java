/*
 * Combines labels, ids and order values; instances compare by order, while the static helper falls
 * back to ids when either order is unusable.
 */
package cz.sollania.portaro.commons.object;

import lombok.NonNull;

public interface OrderedLabeledIdentified<ID> extends LabeledIdentified<ID>, Ordered {

	default int compareTo(final Ordered other) {
		return Integer.compare(this.getOrder(), other.getOrder());
	}

	static <E extends Identified<ID> & Ordered, ID extends Comparable<ID>> int compare(@NonNull final E thiz, @NonNull final E other) {
		// Example: orders 0 and 5 compare by id, because a zero or negative order on either side
		// triggers the fallback.
		if (thiz.getOrder() <= 0 || other.getOrder() <= 0) {
			return thiz.getId().compareTo(other.getId());
		} else {
			return Integer.compare(thiz.getOrder(), other.getOrder());
		}
	}

}
