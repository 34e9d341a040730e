/*
 * Parses delimited text, with ",;" as the default delimiters, into a list of Integers.
 * StringToStringListConverter splits the text and SECOND converts the pieces.
 */
package cz.sollania.portaro.commons.convert;

import java.util.List;

import org.springframework.core.convert.converter.Converter;

public class StringToIntegerListConverter extends ChainingConverter<String, List<String>, List<Integer>> implements Converter<String, List<Integer>> {

    /**
     * One static instance shared by every converter of this class. Its item converter is a default
     * StringToIntegerConverter, so any null or empty item that reaches it throws.
     */
    public static final ListToModifiedListConverter<String, Integer> SECOND = new ListToModifiedListConverter<>(new StringToIntegerConverter());


    public StringToIntegerListConverter() {
        this(",;");
    }

    public StringToIntegerListConverter(String listDelimiters) {
        super(new StringToStringListConverter(listDelimiters), list -> SECOND.convert(list));
    }
}
