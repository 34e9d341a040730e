/*
 * Wraps a string between a fixed prefix and suffix; for example, prefixing("ab") turns "c" into
 * "abc". Two chained flags control null handling, and by default a null source throws
 * ConversionException.
 */
package cz.sollania.portaro.commons.convert;

import cz.sollania.portaro.commons.util.StringUtil;

import org.springframework.core.convert.converter.Converter;
import org.springframework.lang.Nullable;

public class PrefixingSuffixingStringConverter implements Converter<String, String> {

    private final String prefix;
    private final String suffix;

    private boolean throwIfNullSource = true;
    private boolean nullIfNullSource = false;


    /**
     * Both parts go through StringUtil.notNullString once here, so convert can concatenate them
     * directly.
     */
    public PrefixingSuffixingStringConverter(String prefix, String suffix) {
        this.prefix = StringUtil.notNullString(prefix);
        this.suffix = StringUtil.notNullString(suffix);
    }

    public static PrefixingSuffixingStringConverter prefixing(String prefix) {
        return new PrefixingSuffixingStringConverter(prefix, "");
    }

    public static PrefixingSuffixingStringConverter suffixing(String suffix) {
        return new PrefixingSuffixingStringConverter("", suffix);
    }


    public PrefixingSuffixingStringConverter throwIfNullSource(boolean throwIfNullSource) {
        this.throwIfNullSource = throwIfNullSource;
        return this;
    }

    public PrefixingSuffixingStringConverter nullIfNullSource(boolean nullIfNullSource) {
        this.nullIfNullSource = nullIfNullSource;
        return this;
    }


    @Override
    public String convert(@Nullable String source) {
        // The throw check runs first, so nullIfNullSource only takes effect after
        // throwIfNullSource(false). With both flags false, the null source continues to the
        // concatenation below.
        if(source == null) {
            if(throwIfNullSource)
                throw new ConversionException("Cannot append prefix or suffix to null input");

            if(nullIfNullSource)
                return null;
        }

        // The source also goes through StringUtil.notNullString; this only matters for a null
        // source that got past the flag checks.
        return prefix + StringUtil.notNullString(source) + suffix;
    }
}
