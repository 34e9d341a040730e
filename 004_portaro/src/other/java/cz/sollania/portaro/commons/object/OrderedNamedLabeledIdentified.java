/*
 * Named labeled identified object with a Lombok-accessed order that defaults to 0 unless the order
 * constructor or setter changes it.
 */
package cz.sollania.portaro.commons.object;

import java.io.Serializable;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class OrderedNamedLabeledIdentified<ID extends Serializable> extends BasicNamedLabeledIdentified<ID> implements Ordered, OrderSettable {

	public OrderedNamedLabeledIdentified() {
	}

	public OrderedNamedLabeledIdentified(final ID id) {
		super(id);
	}

	public OrderedNamedLabeledIdentified(final ID id, final String name) {
		super(id, name);
	}

	public OrderedNamedLabeledIdentified(final ID id, final String name, final Integer order) {
		super(id, name);
		this.order = order;
	}

	/**
	 * Field initializers run before constructor bodies whatever their position, so the order
	 * constructor overwrites this 0.
	 */
	private Integer order = 0;

}
