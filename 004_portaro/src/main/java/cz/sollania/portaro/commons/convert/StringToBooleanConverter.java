/*
 * Maps a string to Boolean by upper-casing it and looking it up in a fixed set of true words. The
 * two factories differ only in null handling: one throws EmptySourceForConversionException, the
 * other returns null.
 */
package cz.sollania.portaro.commons.convert;

import java.io.Serializable;
import java.util.Set;

import lombok.AccessLevel;
import lombok.RequiredArgsConstructor;

import org.springframework.core.convert.converter.Converter;
import org.springframework.lang.Nullable;

/**
 * Konvertor mapujici string na boolean. Hodnoty ANO, TRUE, ON, YES a 1 (bez ohledu na velikost pismen) jsou true, v pripade ostatnich hodnot je vracen false.
 */
@RequiredArgsConstructor(access = AccessLevel.PRIVATE)
public class StringToBooleanConverter implements Converter<String, Boolean>, Serializable {

    /**
     * The entries are upper case because the source is upper-cased before comparison. For example,
     * "yes" becomes "YES" and matches, while "no" or "" yields false.
     */
    private static final Set<String> TRUE_VALUES = Set.of("ANO", "TRUE", "ON", "YES", "1");

    private final boolean throwWhenNullSource;
    private final boolean returnNullWhenNullSource;


    public static StringToBooleanConverter notAllowingNullSource() {
        return new StringToBooleanConverter(true, false);
    }

    public static StringToBooleanConverter returningNullWhenNullSource() {
        return new StringToBooleanConverter(false, true);
    }


    @Override
    public Boolean convert(@Nullable String source) {
        if(source == null) {
            if(throwWhenNullSource) throw new EmptySourceForConversionException(this.getClass());
            if(returnNullWhenNullSource) return null;
            return false;
        }
        source = source.toUpperCase();
        // Comparison uses exact equality after upper-casing, so a padded value such as " yes"
        // gives false.
        return TRUE_VALUES.stream().anyMatch(source::equals);
    }

    @Override
    public String toString() {
        return "String to Boolean converter";
    }
}
