/*
 * Junction rendered inside an and element when two or more items are non-empty.
 */
package cz.sollania.portaro.search.z;

import java.util.List;

public class ZQueryConjunction extends ZQueryJunction {
	public ZQueryConjunction(List<?> items) {
		super("and", items);
	}
}
