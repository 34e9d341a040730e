/*
 * Unchecked exception for a value that a conversion could not map, naming the source and target
 * types by simple class name.
 */
package cz.sollania.portaro.commons.convert;

import cz.sollania.portaro.commons.util.ObjectUtil;

import org.springframework.core.convert.converter.Converter;

/**
 * Extends RuntimeException, not ConversionException, so the ConversionException catch blocks in
 * ChainingConverter and FallbackingConverter.onConversionException do not handle it.
 */
public class IncorrectOrUnknownValueForConversionException extends RuntimeException {
    
    public IncorrectOrUnknownValueForConversionException(String value, Class<?> fromType, Class<?> toType) {
        // A null type prints as "??"; for example, value "x" with unknown types gives: Incorrect
        // or unknown value "x" for conversion from ?? to ??.
        super(String.format("Incorrect or unknown value \"%s\" for conversion from %s to %s",
            value, fromType == null ? "??" : fromType.getSimpleName(),
            toType == null ? "??" : toType.getSimpleName()));
    }
    
    public IncorrectOrUnknownValueForConversionException(String value, Converter<?, ?> converter) {
        this(value, getGenericType(converter, 0), getGenericType(converter, 1));
    }
    
    private static Class<Object> getGenericType(Converter<?, ?> converter, int idx) {
        try {
            return ObjectUtil.getGenericType(converter.getClass(), idx);
        } catch(Throwable t) {
            return null;
        }
    }
}
