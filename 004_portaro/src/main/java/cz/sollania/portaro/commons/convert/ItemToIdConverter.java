/*
 * Reads the ID from an Identified item with getId; a null item throws ConversionException unless
 * nullConvertTo has been called, and then it gets the configured default.
 */
package cz.sollania.portaro.commons.convert;

import cz.sollania.portaro.commons.object.Identified;

import org.springframework.core.convert.converter.Converter;

/**
 * Převodník, který vytáhne identifikátor z dané položky.
 */
public class ItemToIdConverter<E extends Identified<ID>, ID> implements Converter<E, ID> {
    
    /**
     * Only nullConvertTo sets these two fields, and a later call replaces the earlier default.
     */
    private boolean nullConvertToDefaultValue = false;
    private ID defaultValue = null;
    
    /**
     * Nastaví převodník tak, aby při požadavku na převod null
     * vrátil danou defaultní hodnotu.
     */
    public ItemToIdConverter<E, ID> nullConvertTo(ID defaultValue) {
        // The default may itself be null; for example, nullConvertTo(null) makes convert(null)
        // return null instead of throwing.
        nullConvertToDefaultValue = true;
        this.defaultValue = defaultValue;
        return this;
    }
    
    @Override
    public ID convert(E source) {
        if (source == null) {
            if (nullConvertToDefaultValue) {
                return defaultValue;
            } else {
                throw new ConversionException(String.format("Cannot convert null value (in converter %s)", this.getClass().getSimpleName()));
            }
        }
        
        return source.getId();
    }
    
}
