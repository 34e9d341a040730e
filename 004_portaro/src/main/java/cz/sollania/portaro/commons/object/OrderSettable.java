/*
 * Objects that accept a numeric order, with a helper that numbers a list.
 */
package cz.sollania.portaro.commons.object;

import java.util.List;

public interface OrderSettable {

	void setOrder(Integer order);

	/**
	 * Assigns 1-based orders from list position; a list of three gets 1, 2, 3.
	 */
	static void setOrdersByPositions(List<? extends OrderSettable> ordereds) {
		for (int orderAsPositionsPlus1 = 0; orderAsPositionsPlus1 < ordereds.size(); orderAsPositionsPlus1++) {
			ordereds.get(orderAsPositionsPlus1).setOrder(orderAsPositionsPlus1 + 1);
		}
	}

}
