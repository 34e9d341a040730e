package cz.sollania.portaro.bool;

import cz.sollania.portaro.commons.convert.EmptySourceForConversionException;

import java.io.Serializable;
import java.util.Set;

import lombok.AccessLevel;
import lombok.RequiredArgsConstructor;

import org.springframework.core.convert.converter.Converter;

/**
 * this converter tries to convert a String value in first it object form from it to the Boolean object counterpart if
 * the String value corresponds with the form of a Boolean value
 * <p>
 * three policies are provided by the class:
 * <ol>
 *     <li>null is not allowed,an EmptySourceForConversionException is thrown instead</li>
 *     <li>null will be converted into false</li>
 *     <li>null value will be converted into null (usable for update mappers)</li>
 * </ol>
 */
@RequiredArgsConstructor(access = AccessLevel.PRIVATE)
public class StringToBooleanConverter implements Converter<String, Boolean>, Serializable {

    /**
     * Matched after upper-casing, so "yes", "On" and "ano" all count as true; any other non-null
     * string, including empty, gives false.
     */
    private static final Set<String> TRUE_VALUES = Set.of("ANO", "TRUE", "ON", "YES", "1");

    private final boolean throwWhenNullSource;

    private final boolean returnNullWhenNullSource;

    public static StringToBooleanConverter notAllowingNullSource() {
        return new StringToBooleanConverter(true, false);
    }

    /**
     * Null becomes null here, so a missing value stays distinct from an explicit false.
     */
    public static StringToBooleanConverter returningNullWhenNullSource() {
        return new StringToBooleanConverter(false, true);
    }

    @Override
    public Boolean convert(String source) {
        if (source == null) {
            if (throwWhenNullSource) {
                throw new EmptySourceForConversionException(getClass());
            } else if (returnNullWhenNullSource) {
                return null;
            }
            // Reached only when neither flag is set, giving the null-to-false policy; no factory
            // shown builds that combination.
            return false;
        }
        // Upper-casing uses the default locale, so the same input can compare differently on a
        // machine with another locale.
        source = source.toUpperCase();
        return TRUE_VALUES.stream().anyMatch(source::equals);
    }

    @Override
    public String toString() {
        return "String to Boolean converter";
    }

}
