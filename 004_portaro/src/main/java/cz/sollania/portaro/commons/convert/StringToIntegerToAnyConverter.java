package cz.sollania.portaro.commons.convert;

import org.springframework.core.convert.converter.Converter;

/**
 * Vraceny konvertor zacina konverzi z Stringu, upravuje sve chovani na zaklade null/empty String, nasledne vyuzije Integeru z integerToAny konvertoru a nasledne pak vyuzije tohoto konvertoru pro konverzi
 */
public class StringToIntegerToAnyConverter<E> extends ChainingConverter<String, Integer, E> implements Converter<String, E> {

    @Deprecated
    public StringToIntegerToAnyConverter(StringToIntegerConverter stringToIntegerConverter, Converter<Integer, E> integerToAnyConverter) {
        super(stringToIntegerConverter, integerToAnyConverter);
    }


    /**
     * Pokud je string null nebo empty, vysledkem konverze je neziskani hodnoty pro konverzi pomoci (druheho) tridniho konvertoru.
     * Výsledkem konverze je tedy vždy null bez provedení integerToAnyConverter konvertoru.
     */
    public static <E> StringToIntegerToAnyConverter<E> nullConvertingToNull(Converter<Integer, E> integerToAnyConverter) {
        // The first stage maps empty text to null, and the chain is set to turn a null
        // intermediate into null without calling integerToAnyConverter.
        StringToIntegerConverter stringToIntegerConverter = new StringToIntegerConverter().nullIfEmpty();
        StringToIntegerToAnyConverter<E> converter = new StringToIntegerToAnyConverter<>(stringToIntegerConverter, integerToAnyConverter);
        // Without this, an empty source would give a null Integer that is still passed on to
        // integerToAnyConverter.
        converter.nullConvertToNull();
        return converter;
    }


    /**
     * Null throws in both stages. Empty or non-numeric text throws in the first stage.
     */
    public static <E> StringToIntegerToAnyConverter<E> strict(Converter<Integer, E> integerToAnyConverter) {
        StringToIntegerConverter stringToIntegerConverter = StringToIntegerConverter.strict();
        StringToIntegerToAnyConverter<E> converter = new StringToIntegerToAnyConverter<>(stringToIntegerConverter, integerToAnyConverter);
        converter.throwWhenNull();
        return converter;
    }
}
