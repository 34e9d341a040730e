/*
 * Turns a search Restriction posted as the request body into a query string in the dialect named
 * by the dialect parameter, using one of two injected converters.
 */
package cz.sollania.portaro.view.web.rest;

import cz.sollania.portaro.search.field.SearchField;
import cz.sollania.portaro.search.restriction.Restriction;
import cz.sollania.portaro.web.GenericApiController;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.core.convert.converter.Converter;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

@RequestMapping("/api/query-conversion")
@ResponseBody
@RequiredArgsConstructor
public class QueryConversionApiController
	extends GenericApiController{

	@NonNull
	private final Converter<Restriction<? extends SearchField>, String> restrictionToLuceneQueryConverter;
	@NonNull
	private final Converter<Restriction<? extends SearchField>, String> restrictionToZServerQueryConverter;

	/**
	 * No HTTP method is fixed, so any method reaches this endpoint. The raw Restriction is passed
	 * straight to converters typed for Restriction<? extends SearchField>.
	 */
	@RequestMapping
	public String generate(@RequestParam("dialect") String dialect, @RequestBody Restriction restriction) {
		return convert(dialect, restriction);
	}

	private String convert(String dialect, Restriction restriction) {
		// Matching is exact and case-sensitive: dialect=lucene picks the Lucene converter and
		// dialect=z the Z-server one. dialect=LUCENE falls to default and throws
		// UnsupportedOperationException naming the dialect.
		return switch (dialect) {
			case "lucene" -> restrictionToLuceneQueryConverter.convert(restriction);
			case "z" -> restrictionToZServerQueryConverter.convert(restriction);
			default -> throw new UnsupportedOperationException(String.format("Dialect %s is not supported for conversion", dialect));
		};
	}
}
