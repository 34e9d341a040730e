/*
 * Loads order items by a single id or by a list of ids.
 */
package cz.sollania.portaro.acquisition;

import cz.sollania.portaro.commons.object.repo.IdAndIdsLoadable;

public interface OrderItemLoader extends IdAndIdsLoadable<OrderItem, Integer> {
}
