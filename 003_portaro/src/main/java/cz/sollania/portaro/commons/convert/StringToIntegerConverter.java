/*
 * Parses decimal strings to Integer, with configurable handling of null and empty input. By
 * default both null and empty input throw. The Integer constructor and nullIfEmpty return a
 * default for empty strings, and the deprecated method also covers null. Static helpers first
 * check that the text has length and is digits only, then parse through a fresh strict instance.
 */
package cz.sollania.portaro.commons.convert;

import cz.sollania.portaro.commons.util.StringUtil;

import java.io.Serializable;
import java.util.Optional;

import lombok.NonNull;

import org.springframework.core.convert.converter.Converter;

public class StringToIntegerConverter implements Converter<String, Integer>, Serializable {

    public static boolean isValidInteger(@NonNull String str) {
        return StringUtil.hasLength(str) && StringUtil.isDigitsOnly(str);
    }

    public static Integer parse(@NonNull String str) {
        // Text that fails validation throws a NumberFormatException carrying the input, not a
        // ConversionException.
        return parseIfValidInteger(str).orElseThrow(() -> new NumberFormatException("Given string '%s' is not valid integer number".formatted(str)));
    }

    public static Optional<Integer> parseIfValidInteger(@NonNull String str) {
        if (!isValidInteger(str)) return Optional.empty();
        // Validation checks only the characters, not the range. A digits-only value above
        // Integer.MAX_VALUE, such as "3000000000", still reaches parseInt, and the strict
        // converter then throws a ConversionException instead of this method returning empty.
        return Optional.ofNullable(strict().convert(str));
    }

    private boolean defaultIfEmpty = false;
    private boolean defaultIfNull = false;
    /**
     * Returned for empty input and, when enabled, for null input. It starts as 0, but every path
     * that enables defaulting also assigns it, so the 0 is never returned.
     */
    private Integer defaultValue = 0;

    public StringToIntegerConverter() {
    }

    public static StringToIntegerConverter strict() {
        return new StringToIntegerConverter();
    }

    public StringToIntegerConverter(Integer defaultValue) {
        this.defaultIfEmpty = true;
        this.defaultValue = defaultValue;
    }

    /**
     * Mutates and returns this instance. Null input still throws, because only defaultIfEmpty is
     * switched on.
     */
    public StringToIntegerConverter nullIfEmpty() {
        this.defaultIfEmpty = true;
        this.defaultValue = null;
        return this;
    }

    /**
     * Deprecated, better use {@link StringToIntegerConverter#nullIfEmpty()}.
     */
    @Deprecated
    public StringToIntegerConverter nullIfNullOrEmpty() {
        this.defaultIfEmpty = true;
        this.defaultIfNull = true;
        this.defaultValue = null;
        return this;
    }

    @Override
    public Integer convert(String source) {
        // Null is tested before the empty check. Only nullIfNullOrEmpty enables the null default,
        // so new StringToIntegerConverter(5) still throws on null while returning 5 for "".
        if (source == null) {
            if (defaultIfNull) {
                return defaultValue;
            } else {
                throw new NullSourceForConversionException(this.getClass());
            }
        }
        if (source.isEmpty()) {
            if (defaultIfEmpty) {
                return defaultValue;
            } else {
                throw new EmptySourceForConversionException(this.getClass());
            }
        }
        // Whitespace is not trimmed, so " 5" fails in parseInt and is wrapped in a
        // ConversionException that keeps the cause.
        try {
            return Integer.parseInt(source);
        } catch (NumberFormatException e) {
            throw new ConversionException("Cannot convert \"" + source + "\" to number", e);
        }
    }
}
