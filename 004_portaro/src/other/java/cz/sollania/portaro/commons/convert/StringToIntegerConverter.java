/*
 * Parses text to Integer, with separate settings for null and empty sources; strict() and the
 * no-arg constructor throw for both. The Integer constructor and nullIfEmpty() make an empty
 * string return the default value or null, nullIfNullOrEmpty() covers null as well, and any other
 * text goes to Integer.parseInt.
 */
package cz.sollania.portaro.commons.convert;

import java.io.Serializable;

import org.springframework.core.convert.converter.Converter;

public class StringToIntegerConverter implements Converter<String, Integer>, Serializable {

    private boolean defaultIfEmpty = false;
    private boolean defaultIfNull = false;
    private Integer defaultValue = 0;


    public StringToIntegerConverter() {
    }

    public static StringToIntegerConverter strict() {
        return new StringToIntegerConverter();
    }

    public StringToIntegerConverter(Integer defaultValue) {
        this.defaultIfEmpty = true;
        this.defaultValue = defaultValue;
    }

    public StringToIntegerConverter nullIfEmpty() {
        this.defaultIfEmpty = true;
        this.defaultValue = null;
        return this;
    }

    @Deprecated
    public StringToIntegerConverter nullIfNullOrEmpty() {
        this.defaultIfEmpty = true;
        this.defaultIfNull = true;
        this.defaultValue = null;
        return this;
    }


    @Override
    public Integer convert(String source) {
        if(source == null) {
            if(defaultIfNull) return defaultValue;
            
            throw new NullSourceForConversionException(this.getClass());
        } else if(source.isEmpty()) {
            if(defaultIfEmpty) {
                return defaultValue;
            } else {
                throw new EmptySourceForConversionException(this.getClass());
            }
        } else {
            // With new StringToIntegerConverter(5), "" gives 5 while null still throws. Text such
            // as " 12" or "abc" fails parseInt and is rethrown as ConversionException with the
            // original exception as its cause.
            try {
                return Integer.parseInt(source);
            } catch(NumberFormatException e) {
                throw new ConversionException("Cannot convert \"" + source + "\" to number", e);
            }
        }
    }

}
