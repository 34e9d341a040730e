package cz.sollania.portaro.search.restriction.serialize.lucene;

import lombok.NonNull;

import org.springframework.core.convert.converter.Converter;

/**
 * Writes a numeric id as it is, e.g. 12 becomes 12.
 */
public class IdToLuceneValueConverter implements Converter<Integer, String> {

    @Override
    public String convert(@NonNull Integer source) {
        return String.valueOf(source);
    }
}
