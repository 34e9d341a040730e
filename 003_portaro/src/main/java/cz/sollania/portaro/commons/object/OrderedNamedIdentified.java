/*
 * A JPA mapped superclass that adds a persistent order to a named, identified entity, reported as
 * non-null by getOrder.
 */
package cz.sollania.portaro.commons.object;

import jakarta.persistence.MappedSuperclass;

import java.io.Serializable;

import lombok.NonNull;
import lombok.experimental.FieldNameConstants;

/**
 * Včetně {@link Ordered}!
 */
@FieldNameConstants
@MappedSuperclass
public class OrderedNamedIdentified<ID extends Serializable> extends BasicNamedIdentified<ID> implements NamedIdentified<ID>, NonNullOrdered {

	/**
	 * Defaults to 0, so an entity built by the no-argument constructor that JPA needs still
	 * returns a non-null order.
	 */
	private Integer order = 0;

	public OrderedNamedIdentified() {}

	public OrderedNamedIdentified(ID id, String name, int order) {
		super(id, name);
		this.order = order;
	}

	@Override
	@NonNull
	public Integer getOrder() {
		return order;
	}
}
