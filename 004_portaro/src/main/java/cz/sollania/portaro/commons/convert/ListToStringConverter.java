/*
 * Joins list items into one string with StringUtil.listToString, using a comma unless the
 * constructor gets a delimiter.
 */
package cz.sollania.portaro.commons.convert;

import cz.sollania.portaro.commons.util.StringUtil;

import java.util.List;

import org.springframework.core.convert.converter.Converter;

/**
 * Převádí seznam na {@link String}ový řetězec, položky odděluje
 * {@link #delimiter}.
 */
public class ListToStringConverter<E> implements Converter<List<E>, String> {

    /**
     * Not final, but only the constructors assign it, so each instance keeps one delimiter.
     */
    private String delimiter = ",";

    public ListToStringConverter() {
    }

    public ListToStringConverter(String customDelimiter) {
        this.delimiter = customDelimiter;
    }

    @Override
    public String convert(List<E> source) {
        return StringUtil.listToString(source, delimiter);
    }
}
