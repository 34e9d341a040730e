/*
 * Extracts the rid from an RIdentified item. By default a null item is rejected, and nullConvertTo
 * switches null handling to returning a chosen fallback value.
 */
package cz.sollania.portaro.commons.convert;

import cz.sollania.portaro.commons.object.RIdentified;

import org.springframework.core.convert.converter.Converter;

public class ItemToRidConverter<E extends RIdentified<ID>, ID> implements Converter<E, ID> {

    private boolean nullConvertToDefaultValue = false;
    private ID defaultValue = null;

    /**
     * Mutates this instance and returns it for chaining. Every later conversion of null then
     * yields defaultValue, which may itself be null.
     */
    public ItemToRidConverter<E, ID> nullConvertTo(ID defaultValue) {
        this.nullConvertToDefaultValue = true;
        this.defaultValue = defaultValue;
        return this;
    }

    @Override
    public ID convert(E source) {
        // Without nullConvertTo, a null item throws a ConversionException naming this converter's
        // class. A non-null item is never checked for a null rid.
        if (source == null) {
            if (nullConvertToDefaultValue) {
                return defaultValue;
            } else {
                throw new ConversionException(String.format("Cannot convert null value (in converter %s)", this.getClass().getSimpleName()));
            }
        }
        return source.getRid();
    }

}
