package cz.sollania.portaro.search.restriction.serialize.lucene;

import lombok.NonNull;

import org.springframework.core.convert.converter.Converter;

/**
 * Wraps the value in double quotes, e.g. abc becomes "abc"; quotes (and backslashes) inside the
 * value are escaped, so they stay in the phrase.
 */
public class StringToLuceneValueConverter implements Converter<String, String> {

    @Override
    public String convert(@NonNull String source) {
        return String.format("\"%s\"", source.replace("\\", "\\\\").replace("\"", "\\\""));
    }
}
