/*
 * Parses text to Double only when the whole string matches RegExpPatterns.REAL_NUMBER, because
 * String.matches requires a full match. Otherwise it throws a ConversionException that quotes the
 * rejected text, and Lombok rejects a null source.
 */
package cz.sollania.portaro.commons.convert;

import cz.sollania.portaro.commons.util.RegExpPatterns;

import java.io.Serializable;

import lombok.NonNull;

import org.springframework.core.convert.converter.Converter;

public class StringToDoubleConverter implements Converter<String, Double>, Serializable {

    @Override
    public Double convert(@NonNull String source) {
        if(source.matches(RegExpPatterns.REAL_NUMBER))
            return Double.parseDouble(source);
        else
            throw new ConversionException("Cannot convert '%s' to real number".formatted(source));
    }
}
