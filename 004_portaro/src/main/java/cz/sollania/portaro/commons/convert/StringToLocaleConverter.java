/*
 * Builds a Locale from text such as "cs" or "cs_CZ", using the first two underscore-separated
 * parts as language and country; any later parts are ignored. Input rejected by
 * StringUtil.isNullOrBlank throws EmptySourceForConversionException.
 */
package cz.sollania.portaro.commons.convert;

import cz.sollania.portaro.commons.util.StringUtil;

import java.util.Locale;

import org.springframework.core.convert.converter.Converter;

public class StringToLocaleConverter implements Converter<String, Locale> {


    @Override
    public Locale convert(String source) {
        if(StringUtil.isNullOrBlank(source)) throw new EmptySourceForConversionException(StringToLocaleConverter.class);

        if(source.contains("_")) {
            String[] split = source.split("_");
            return new Locale(split[0], split[1]);
        }

        return new Locale(source);
    }
}
