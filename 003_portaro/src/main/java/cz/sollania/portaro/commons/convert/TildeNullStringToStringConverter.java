/*
 * Decodes the "~null~" marker to null. Any other string, including the empty string, passes
 * through unchanged.
 */
package cz.sollania.portaro.commons.convert;

import lombok.NoArgsConstructor;
import lombok.NonNull;

import org.jspecify.annotations.Nullable;
import org.springframework.core.convert.converter.Converter;

@NoArgsConstructor
public class TildeNullStringToStringConverter implements Converter<@NonNull String, @Nullable String> {

    public static final String SERIALIZED_NULL_VALUE = "~null~";

    @Override
    public @Nullable String convert(@NonNull String source) {
        // Calling equals on the constant tolerates a null source, which then falls through and is
        // returned as null.
        if (SERIALIZED_NULL_VALUE.equals(source)) {
            return null;
        }
        return source;
    }

}
