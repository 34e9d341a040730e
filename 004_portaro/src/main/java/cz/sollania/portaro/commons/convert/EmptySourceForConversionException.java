/*
 * Conversion exception for an empty source, with the given converter class's name in the message.
 */
package cz.sollania.portaro.commons.convert;

public class EmptySourceForConversionException extends ConversionException {
    
    public EmptySourceForConversionException(Class converter) {
        super(String.format("Empty source for conversion (converter %s)", converter.getName()));
    }
}
