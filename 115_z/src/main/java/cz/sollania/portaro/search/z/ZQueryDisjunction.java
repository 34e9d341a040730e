/*
 * Junction rendered inside an or element when two or more items are non-empty.
 */
package cz.sollania.portaro.search.z;

import java.util.List;

public class ZQueryDisjunction extends ZQueryJunction {
	public ZQueryDisjunction(List<?> items) {
		super("or", items);
	}
}
