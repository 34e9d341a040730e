/*
 * Parses text to Long and treats null and empty sources alike. It returns the constructor's
 * default value when one was given and otherwise throws ConversionException.
 */
package cz.sollania.portaro.commons.convert;

import cz.sollania.portaro.commons.util.StringUtil;

import java.io.Serializable;

import org.springframework.core.convert.converter.Converter;

public class StringToLongConverter implements Converter<String, Long>, Serializable {

    private boolean defaultIfEmpty = false;
    private Long defaultValue = 0L;


    public StringToLongConverter() {
    }

    public StringToLongConverter(Long defaultValue) {
        this.defaultIfEmpty = true;
        this.defaultValue = defaultValue;
    }


    @Override
    public Long convert(String source) {
        if(StringUtil.isNullOrEmpty(source)) {
            if(defaultIfEmpty) {
                return defaultValue;
            } else {
                throw new ConversionException("Nelze prevest prazdny retezec na long");
            }
        } else {
            // Malformed text such as "12a" throws Long.parseLong's NumberFormatException
            // unwrapped, unlike the ConversionException used for empty input.
            return Long.parseLong(source);
        }
    }
}
