package cz.sollania.portaro.search.restriction.serialize.lucene;

import cz.sollania.portaro.commons.object.Identified;

import lombok.NonNull;

import org.springframework.core.convert.converter.Converter;

/**
 * Writes the id of the object (e.g. fond, department), as the index holds ids of such objects.
 */
@SuppressWarnings("rawtypes")
public class IdentifiedToLuceneValueConverter implements Converter<Identified, String> {

    @Override
    public String convert(@NonNull Identified source) {
        return String.valueOf(source.getId());
    }
}
