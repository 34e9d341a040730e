/*
 * JPA mapped superclass adding a mutable order, starting at 0, to a named identified entity, with
 * Lombok accessors and a generated name constant for the order field.
 */
package cz.sollania.portaro.commons.object;

import jakarta.persistence.MappedSuperclass;

import java.io.Serializable;

import lombok.Getter;
import lombok.Setter;
import lombok.experimental.FieldNameConstants;

@Getter
@Setter
@MappedSuperclass
@FieldNameConstants(onlyExplicitlyIncluded = true)
public class OrderedNamedIdentified<ID extends Serializable> extends BasicNamedIdentified<ID> implements NamedIdentified<ID>, Ordered, OrderSettable {

	/**
	 * Only this field gets a name constant, because onlyExplicitlyIncluded limits generation to
	 * included fields.
	 */
	@FieldNameConstants.Include
	private Integer order = 0;

	public OrderedNamedIdentified() {
	}

	public OrderedNamedIdentified(final ID id) {
		super(id);
	}

	public OrderedNamedIdentified(final ID id, final String name, final int order) {
		super(id, name);
		this.order = order;
	}

}
