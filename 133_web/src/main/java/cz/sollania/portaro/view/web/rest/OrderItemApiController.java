/*
 * Exposes one order item by its integer id at GET /api/order-items/{id}, passing the lookup to the
 * injected loader and returning the loaded item as the response body.
 */
package cz.sollania.portaro.view.web.rest;

import cz.sollania.portaro.acquisition.OrderItem;
import cz.sollania.portaro.commons.object.repo.IdAndIdsLoadable;
import cz.sollania.portaro.web.GenericApiController;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;

@RequestMapping("/api/order-items")
@ResponseBody
@RequiredArgsConstructor
public class OrderItemApiController
		extends GenericApiController {
	@NonNull
	private final IdAndIdsLoadable<OrderItem, Integer> orderItemLoader;

	/**
	 * Spring converts the path segment to Integer, so a non-numeric id fails binding before the
	 * loader is called.
	 */
	@GetMapping("{id}")
	public OrderItem getById( @PathVariable("id") Integer id) {
		return this.orderItemLoader.getById(id);
	}
}
