/*
 * Typed descriptor of a named token claim. It holds the class used to read the value and, for list
 * claims, the class of the elements. The factories fix the supported kinds: strings, Long numbers,
 * booleans, instants, and lists of strings or numbers.
 */
package cz.sollania.portaro.token;

import cz.sollania.portaro.commons.validation.nullablenotblank.NullableNotBlank;

import java.time.Instant;
import java.util.List;
import java.util.Objects;

import javax.annotation.Nullable;

import lombok.NonNull;

/**
 * Represents a known field of a claims of some token, with concrete type of inner value
 */
public record ClaimField<E> (
    @NonNull String name,
    @NonNull Class<E> type,
    @Nullable Class<?> arrayItemType
) {

    /**
     * The scalar factories leave arrayItemType null.
     */
    public static ClaimField<@NullableNotBlank String> ofString(@NonNull String name) {
        return new ClaimField<>(Objects.requireNonNull(name), String.class, null);
    }

    public static ClaimField<Long> ofNumber(@NonNull String name) {
        return new ClaimField<>(Objects.requireNonNull(name), Long.class, null);
    }

    public static ClaimField<Boolean> ofBoolean(@NonNull String name) {
        return new ClaimField<>(Objects.requireNonNull(name), Boolean.class, null);
    }

    public static ClaimField<Instant> ofInstant(@NonNull String name) {
        return new ClaimField<>(Objects.requireNonNull(name), Instant.class, null);
    }

    /**
     * List claims store the raw List class as their type, because no List<String>.class literal
     * exists. The double cast only satisfies the compiler, and arrayItemType records the element
     * class that erasure drops.
     */
    @SuppressWarnings("unchecked")
    public static ClaimField<List<String>> ofStringArray(@NonNull String name) {
        return new ClaimField<>(Objects.requireNonNull(name), (Class<List<String>>) (Class<?>) List.class, String.class);
    }

    @SuppressWarnings("unchecked")
    public static ClaimField<List<Long>> ofNumberArray(@NonNull String name) {
        return new ClaimField<>(Objects.requireNonNull(name), (Class<List<Long>>) (Class<?>) List.class, Long.class);
    }

    public @NonNull String name() {
        return name;
    }

    public @NonNull Class<E> type() {
        return type;
    }

}
