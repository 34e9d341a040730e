/*
 * Wraps a bare facet key value so it can stand as an Identified<String>. toString returns the raw
 * id, and the nested Spring converter lets a request string bind straight to this type.
 */
package cz.sollania.portaro.search.lucene;

import cz.sollania.portaro.commons.object.Identified;

import lombok.NonNull;
import lombok.Value;

import org.springframework.core.convert.converter.Converter;

/**
 * Facet key given only by its value (id).
 */
@Value
public class FacetKeyIdentified implements Identified<String> {

    @NonNull String id;

    @Override
    public String toString() {
        return id;
    }

    public static class StringIdToFacetKeyIdentifiedConverter implements Converter<String, FacetKeyIdentified> {
        @Override
        public FacetKeyIdentified convert(@NonNull String source) {
            return new FacetKeyIdentified(source);
        }
    }
}
