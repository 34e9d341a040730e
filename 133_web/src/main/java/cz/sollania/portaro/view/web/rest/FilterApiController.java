/*
 * Exposes /api/filters, returning the filters loaded for roots 1, 2 and 3 as one list, in that
 * order.
 */
package cz.sollania.portaro.view.web.rest;

import cz.sollania.portaro.filter.Filter;
import cz.sollania.portaro.filter.FilterLoader;
import cz.sollania.portaro.web.GenericApiController;

import java.util.List;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;

@RequiredArgsConstructor
@RequestMapping("/api/filters")
@ResponseBody
public class FilterApiController extends GenericApiController {

	private final @NonNull FilterLoader filterLoader;

	/**
	 * No HTTP method is set, so Spring maps every method here; List.of rejects null elements, so
	 * each root must yield a filter.
	 */
	@RequestMapping
	public List<? extends Filter<?>> filterLoader() {
		return List.of(
				filterLoader.getByRoot(1),
				filterLoader.getByRoot(2),
				filterLoader.getByRoot(3)
		);
	}

}
