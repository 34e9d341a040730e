package cz.sollania.portaro.commons.convert;

import cz.sollania.portaro.commons.util.StringUtil;

import lombok.NonNull;

import org.springframework.core.convert.converter.Converter;

/**
 * Flattens the string by {@link StringUtil#flatString(String)} (replaces diacritics etc.).
 */
public class FlattingStringConverter implements Converter<String, String> {

    @Override
    public String convert(@NonNull String source) {
        return StringUtil.flatString(source);
    }
}
