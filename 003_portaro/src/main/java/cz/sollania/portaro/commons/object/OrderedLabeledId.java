/*
 * A LabeledId that also carries a fixed sort order, so labeled ids can be sequenced through
 * Ordered.
 */
package cz.sollania.portaro.commons.object;

import cz.sollania.portaro.commons.localization.Text;

import jakarta.annotation.Nullable;

import java.io.Serializable;

import lombok.NonNull;

public class OrderedLabeledId<ID extends Serializable> extends LabeledId<ID> implements OrderedLabeledIdentified<ID> {
	private final Integer order;

	/**
	 * The order must be non-null, while the label text may be null.
	 */
	public OrderedLabeledId(final ID id, final @Nullable Text text, final @NonNull Integer order) {
		super(id, text);
		this.order = order;
	}

	@Override
	public Integer getOrder() {
		return order;
	}
}
