/*
 * A labeled id with a mutable order that stays null until the three-argument constructor or
 * setOrder assigns it.
 */
package cz.sollania.portaro.commons.object;

import cz.sollania.portaro.commons.localization.Text;

import java.io.Serializable;

import lombok.NoArgsConstructor;

@NoArgsConstructor
public class OrderedLabeledId<ID extends Serializable> extends LabeledId<ID> implements OrderedLabeledIdentified<ID>, OrderSettable {

	/**
	 * Unlike the named ordered variants, which start at 0, this starts unset as null.
	 */
	private Integer order = null;

	public OrderedLabeledId(final ID id) {
		super(id);
	}

	public OrderedLabeledId(final ID id, final Text text, final int order) {
		super(id, text);
		this.order = order;
	}

	@Override
	public Integer getOrder() {
		return order;
	}

	@Override
	public void setOrder(final Integer order) {
		this.order = order;
	}

}
