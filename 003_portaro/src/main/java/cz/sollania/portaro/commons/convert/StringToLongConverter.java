/*
 * Parses a string to Long. Null and empty input either throw or, when a default was given to the
 * constructor, return that default.
 */
package cz.sollania.portaro.commons.convert;

import cz.sollania.portaro.commons.util.StringUtil;

import java.io.Serializable;

import org.springframework.core.convert.converter.Converter;

public class StringToLongConverter implements Converter<String, Long>, Serializable {

    private boolean defaultIfEmpty = false;
    private Long defaultValue = 0L;

    public StringToLongConverter() {}

    public StringToLongConverter(Long defaultValue) {
        this.defaultIfEmpty = true;
        this.defaultValue = defaultValue;
    }

    @Override
    public Long convert(String source) {
        // Null and empty input share one flag, so a configured default applies to both. For
        // example, new StringToLongConverter(7L) returns 7 for both null and "".
        if (StringUtil.isNullOrEmpty(source)) {
            if (defaultIfEmpty) {
                return defaultValue;
            } else {
                if (source == null) throw new ConversionException("Cannot convert null string to long");
                throw new ConversionException("Cannot convert empty string to long");
            }
        }
        // Unlike the null and empty cases, malformed text such as "12a" throws Long.parseLong's
        // NumberFormatException directly, without wrapping.
        return Long.parseLong(source);
    }

}
