/*
 * Replaces null fields of a FacetTypeRequest with defaults. Definition type, sorting and both
 * flags get fixed values, while id and order get one more than the largest value among all stored
 * facet types. Other fields stay untouched.
 */
package cz.sollania.portaro.view.web.rest;

import cz.sollania.portaro.commons.object.repo.Codebook;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.object.TypedDepartmentedObjectModifier;
import cz.sollania.portaro.search.facet.FacetDefinitionType;
import cz.sollania.portaro.search.lucene.facets.FacetType;
import cz.sollania.portaro.search.lucene.facets.FacetTypeSorting;

import java.util.Comparator;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

@RequiredArgsConstructor
public class FacetTypeRequestDefaulter implements TypedDepartmentedObjectModifier<FacetTypeRequest> {

	private final @NonNull Codebook<FacetType, Integer> facetTypeLoader;

	/**
	 * Each with call yields a new record, so request is reassigned every time; ctx is unused.
	 */
	@Override
	public FacetTypeRequest modify(FacetTypeRequest request, Department ctx) {
		if (request.definitionType() == null) {
			request = request.withDefinitionType(FacetDefinitionType.LIST);
		}
		if (request.sorting() == null) {
			request = request.withSorting(FacetTypeSorting.SORTING_FREQ_DESC);
		}
		if (request.exemplarType() == null) {
			request = request.withExemplarType(false);
		}
		if (request.enabled() == null) {
			request = request.withEnabled(false);
		}
		if (request.id() == null) {
			Integer newId = getNewId();
			request = request.withId(newId);
		}
		if (request.order() == null) {
			Integer newOrder = getNewOrder();
			request = request.withOrder(newOrder);
		}
		return request;
	}

	/**
	 * Largest id plus one: ids 3 and 7 give 8, and no facet types give 1.
	 */
	private Integer getNewId() {
		return facetTypeLoader.getAll().stream()
				.map(FacetType::getId)
				.max(Comparator.naturalOrder())
				.orElse(0) + 1;
	}

	/**
	 * Same rule for order, so a new facet type sorts after all others.
	 */
	private Integer getNewOrder() {
		return facetTypeLoader.getAll().stream()
				.map(FacetType::getOrder)
				.max(Comparator.naturalOrder())
				.orElse(0) + 1;
	}
}
