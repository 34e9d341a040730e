/*
 * Finds an enum constant by name. The source goes through StringUtil.toUndercore and is compared
 * case-insensitively with each constant's name in array order, and the first match wins. A null
 * source throws EmptySourceForConversionException, and no match throws
 * IncorrectOrUnknownValueForConversionException.
 */
package cz.sollania.portaro.commons.convert;

import cz.sollania.portaro.commons.util.StringUtil;

import java.io.Serializable;

import org.springframework.core.convert.converter.Converter;

public class StringToEnumConverter<E extends Enum> implements Converter<String, E>, Serializable {

    private final E[] values;


    public StringToEnumConverter(E[] values) {
        this.values = values;

    }


    @Override
    public E convert(String source) {
        if (source == null) {
            throw new EmptySourceForConversionException(StringToEnumConverter.class);
        } else {
            String underscoredSource = StringUtil.toUndercore(source);

            for(E e : values)
                if(e.name().equalsIgnoreCase(underscoredSource))
                    return e;

            throw new IncorrectOrUnknownValueForConversionException(source, this);
        }
    }
}
