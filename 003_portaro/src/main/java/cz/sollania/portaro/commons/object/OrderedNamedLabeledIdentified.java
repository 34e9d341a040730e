/*
 * Adds an immutable order to a named, labeled, identified object; the order is stored as given,
 * with no null check.
 */
package cz.sollania.portaro.commons.object;

import java.io.Serializable;

public class OrderedNamedLabeledIdentified<ID extends Serializable> extends BasicNamedLabeledIdentified<ID>
	implements Ordered {
	private final Integer order;

	public OrderedNamedLabeledIdentified(ID id, String name, Integer order) {
		super(id, name);
		this.order = order;
	}

	@Override
	public Integer getOrder() {
		return order;
	}
}
