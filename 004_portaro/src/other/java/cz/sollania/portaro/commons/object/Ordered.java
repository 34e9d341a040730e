/*
 * Defines types carrying an Integer order, plus shared helpers: a comparator by order, a
 * field-name constant, a next-order calculator and a comparator that falls back to ids.
 */
package cz.sollania.portaro.commons.object;

import java.util.Collection;
import java.util.Comparator;

public interface Ordered {

	Comparator<Ordered> COMPARATOR = Comparator.comparing(Ordered::getOrder);

	Integer LATEST = Integer.MAX_VALUE;

	String PROPERTY_ORDER = Fields.order;

	Integer getOrder();

	static Integer getNewOrder(Collection<? extends Ordered> all) {
		// Example: orders 3 and 7 give 8, and an empty collection gives 1.
		return all.stream().map(Ordered::getOrder).max(Comparator.naturalOrder()).orElse(0) + 1;
	}

	@SuppressWarnings("squid:S1610")
	final class Fields {
		public static final String order = "order";
	}

	class OrderedIdentifiedComparator<E extends Identified<ID> & Ordered, ID extends Comparable<ID>> implements Comparator<E> {

		@Override
		public int compare(final E thiz, final E other) {
			// Same rule as OrderedLabeledIdentified.compare: any non-positive order switches to
			// comparing ids.
			if (thiz.getOrder() <= 0 || other.getOrder() <= 0) {
				return thiz.getId().compareTo(other.getId());
			} else {
				return Integer.compare(thiz.getOrder(), other.getOrder());
			}
		}

	}

}
