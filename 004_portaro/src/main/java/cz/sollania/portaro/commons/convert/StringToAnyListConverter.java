/*
 * Builds a two-step converter from delimited text to a typed list. StringToStringListConverter
 * splits the text, then ListToModifiedListConverter applies the item converter to each piece. The
 * shorter overloads default the delimiters to ",;" and preserveNullValues to false. The list step
 * is configured to accept null items on both the source and target side.
 */
package cz.sollania.portaro.commons.convert;

import java.util.List;

import org.springframework.core.convert.converter.Converter;

public class StringToAnyListConverter<E> extends ChainingConverter<String, List<String>, List<E>> {


    private StringToAnyListConverter(Converter<String, List<String>> firstConverter, Converter<List<String>, List<E>> secondConverter) {
        super(firstConverter, secondConverter);
    }


    public static <E> ChainingConverter<String, List<String>, List<E>> create(Converter<String, E> singleItemConverter) {
        return create(singleItemConverter, ",;");
    }

    public static <E> ChainingConverter<String, List<String>, List<E>> create(Converter<String, E> singleItemConverter, String listDelimiters) {
        return create(singleItemConverter, listDelimiters, false);
    }

    public static <E> ChainingConverter<String, List<String>, List<E>> create(Converter<String, E> singleItemConverter, String listDelimiters, boolean preserveNullValues) {
        Converter<String, List<String>> firstConverter = new StringToStringListConverter(listDelimiters);
        Converter<List<? extends String>, List<E>> secondConverter = new ListToModifiedListConverter<>(singleItemConverter)
                .allowNullSourceValues(true)
                .allowNullTargetValues(true)
                .preserveNullValues(preserveNullValues);

        // The method reference adapts the wildcard-typed list converter to the
        // Converter<List<String>, List<E>> that the chaining constructor expects.
        return new StringToAnyListConverter<>(firstConverter, secondConverter::convert);
    }
}
