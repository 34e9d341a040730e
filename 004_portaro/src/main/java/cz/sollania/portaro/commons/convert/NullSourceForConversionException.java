/*
 * Raised when a converter receives a null source; the message carries that converter's class name.
 */
package cz.sollania.portaro.commons.convert;

public class NullSourceForConversionException extends ConversionException {

    public NullSourceForConversionException(Class converter) {
        super(String.format("Null source for conversion (converter %s)", converter.getName()));
    }
}
