/*
 * Splits a delimited string into trimmed items and parses each item into an Integer. It chains the
 * string-list splitter with one shared element-wise list converter.
 */
package cz.sollania.portaro.commons.convert;

import java.util.List;

import org.springframework.core.convert.converter.Converter;

public class StringToIntegerListConverter extends ChainingConverter<String, List<String>, List<Integer>> implements Converter<String, List<Integer>> {

    /**
     * Uses a strict item converter, so an empty item such as the middle of "1,,2" throws instead
     * of becoming a default value.
     */
    private static final ListToModifiedListConverter<String, Integer> SECOND = new ListToModifiedListConverter<>(new StringToIntegerConverter());

    public StringToIntegerListConverter() {
        this(StringToStringListConverter.DEFAULT_LIST_DELIMITERS);
    }

    public StringToIntegerListConverter(String listDelimiters) {
        super(new StringToStringListConverter(listDelimiters), source -> SECOND.convert(source));
    }

}
