/*
 * Turns strings for which StringUtil.isNullOrBlank holds into null and returns all others
 * unchanged, so " a " stays " a ".
 */
package cz.sollania.portaro.commons.convert;

import cz.sollania.portaro.commons.util.StringUtil;

import org.springframework.core.convert.converter.Converter;

public class StringToNotBlankStringConverter implements Converter<String, String> {

    @Override
    public String convert(String source) {
        if(StringUtil.isNullOrBlank(source)) {
            return null;
        } else {
            return source;
        }
    }
}
