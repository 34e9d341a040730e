/*
 * Null-tolerant helpers for Optional values. Each method treats a null Optional reference like an
 * empty one, so callers can test, compare, fall back or convert to a list without a separate null
 * check.
 */
package cz.sollania.portaro.commons.util;

import java.util.List;
import java.util.Optional;

import lombok.NonNull;

import org.springframework.lang.Nullable;

public class OptionalUtil {

    public static boolean isNullOrEmpty(Optional optional) {
        return optional == null || optional.isEmpty();
    }

    public static boolean isNotNullOrEmpty(Optional optional) {
        return ! isNullOrEmpty(optional);
    }

    public static boolean isNotNullAndPresent(Optional optional) {
        return optional != null && optional.isPresent();
    }

    public static <T> boolean isPresentAndEqual(@Nullable Optional<T> optional, @NonNull T value) {
        if (optional == null || optional.isEmpty()) {
            return false;
        } else {
            return optional.get().equals(value);
        }
    }

    public static <T> Optional<T> nullSafeOr(@Nullable Optional<T> optional, T other) {
        // A present value is kept. Otherwise other is wrapped with ofNullable, so nullSafeOr(null,
        // null) yields an empty Optional rather than throwing.
        return optional != null ?
                optional.or(() -> Optional.ofNullable(other)) :
                Optional.ofNullable(other);
    }

    @NonNull
    public static <T> List<T> toList(@Nullable Optional<T> optional) {
        // The list holds one element when a value is present and none otherwise.
        return optional != null ?
                optional.stream().toList() :
                List.of();
    }

}
