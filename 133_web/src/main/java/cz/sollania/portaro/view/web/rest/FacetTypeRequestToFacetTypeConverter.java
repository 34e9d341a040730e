/*
 * Copies every component of a completed FacetTypeRequest except confirmed into a new FacetType.
 */
package cz.sollania.portaro.view.web.rest;

import cz.sollania.portaro.search.lucene.facets.FacetType;

import org.springframework.core.convert.converter.Converter;

public class FacetTypeRequestToFacetTypeConverter implements Converter<FacetTypeRequest, FacetType> {

	@Override
	public FacetType convert(FacetTypeRequest source) {
		// Argument order follows FacetType's constructor, not the record: definition precedes
		// definitionType, and sorting precedes scope.
		return new FacetType(
				source.id(),
				source.name(),
				source.order(),
				source.definition(),
				source.definitionType(),
				source.exemplarType(),
				source.enabled(),
				source.sorting(),
				source.scope(),
				source.datatype()
		);
	}
}
