/*
 * Replaces every literal occurrence of a target string with a replacement. It uses String.replace,
 * not a regular expression, so removing("-") turns "a-b-c" into "abc". By default a null source
 * throws ConversionException.
 */
package cz.sollania.portaro.commons.convert;

import cz.sollania.portaro.commons.util.StringUtil;

import org.springframework.core.convert.converter.Converter;
import org.springframework.lang.Nullable;

public class ReplacingStringConverter implements Converter<String, String> {

    private final String target;
    private final String replacement;

    private boolean throwIfNullSource = true;
    private boolean nullIfNullSource = false;


    public ReplacingStringConverter(String target, String replacement) {
        this.target = target;
        this.replacement = replacement;
    }

    public static ReplacingStringConverter removing(String target) {
        return new ReplacingStringConverter(target, "");
    }


    public ReplacingStringConverter throwIfNullSource(boolean throwIfNullSource) {
        this.throwIfNullSource = throwIfNullSource;
        return this;
    }

    public ReplacingStringConverter nullIfNullSource(boolean nullIfNullSource) {
        this.nullIfNullSource = nullIfNullSource;
        return this;
    }


    @Override
    public String convert(@Nullable String source) {
        // Throwing takes precedence, and nullIfNullSource applies only once throwing is off. With
        // both off, the null source passes through StringUtil.notNullString and then the replace.
        if(source == null) {
            if(throwIfNullSource)
                throw new ConversionException("Cannot convert null input");

            if(nullIfNullSource)
                return null;
        }

        return StringUtil.notNullString(source).replace(target, replacement);
    }
}
