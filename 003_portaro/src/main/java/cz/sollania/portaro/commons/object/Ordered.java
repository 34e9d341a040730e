package cz.sollania.portaro.commons.object;

import java.util.Collection;
import java.util.Comparator;
import java.util.Optional;

/**
 * Pokud potřebujeme rozlišit, zda má mít objekt uvedenou operaci pro správu svého pořadí,
 * rozšiřujeme tento interface.
 */
public interface Ordered {
	/**
	 * Throws NullPointerException if any element has a null order.
	 */
	Comparator<Ordered> COMPARATOR = Comparator.comparing(Ordered::getOrder);

	Integer FIRST = 1;
	Integer LATEST = Integer.MAX_VALUE;
	String PROPERTY_ORDER = "order";

	/**
	 * <strong>Požadované pořadí v rámci souvisejících prvků.</strong>
	 * Nemuselo by být zdaleka jednoznačné, ale musí se podílet na jeho rozhodování.
	 */
	Integer getOrder();

	/**
	 * Vrací nové pořadí pro případné přidání do kolekce.
	 */
	static Integer getNewOrder(final Collection<? extends Ordered> all) {
		// Empty collection gives 1; otherwise max + 1, e.g. orders 3 and 7 give 8. A max of
		// Integer.MAX_VALUE overflows to negative.
		return getMax(all).orElse(0) + 1;
	}

	static Optional<Integer> getMin(final Collection<? extends Ordered> all) {
		return all.stream()
			.map(Ordered::getOrder)
			.min(Comparator.naturalOrder());
	}

	static Optional<Integer> getMax(final Collection<? extends Ordered> all) {
		return all.stream()
			.map(Ordered::getOrder)
			.max(Comparator.naturalOrder());
	}

	final class Fields {
		public static final String order = "order";
	}

	class OrderedIdentifiedComparator<E extends Identified<ID> & Ordered, ID extends Comparable<ID>> implements Comparator<E> {
		@Override
		public int compare(final E thiz, final E other) {
			// Orders are compared only when both are positive; if either is zero or negative, ids
			// decide instead, so mixed collections are not ordered consistently by order alone.
			if (thiz.getOrder() > 0 && other.getOrder() > 0) {
				return Integer.compare(thiz.getOrder(), other.getOrder());
			} else {
				return thiz.getId().compareTo(other.getId());
			}
		}
	}
}
