/*
 * Describes a named claim by its Java type and, for list-valued claims, the element class kept in
 * arrayItemType. The scalar factories leave arrayItemType null.
 */
package cz.sollania.portaro.token;

import cz.sollania.portaro.commons.validation.nullablenotblank.NullableNotBlank;

import jakarta.annotation.Nullable;

import java.time.Instant;
import java.util.List;

import lombok.NonNull;

public record ClaimField<E>(@NonNull String name, @NonNull Class<E> type, @Nullable Class<?> arrayItemType) {

    public static ClaimField<@NullableNotBlank String> ofString(@NonNull String name) {
        return new ClaimField<>(name, String.class, null);
    }

    public static ClaimField<Long> ofNumber(@NonNull String name) {
        return new ClaimField<>(name, Long.class, null);
    }

    public static ClaimField<Boolean> ofBoolean(@NonNull String name) {
        return new ClaimField<>(name, Boolean.class, null);
    }

    public static ClaimField<Instant> ofInstant(@NonNull String name) {
        return new ClaimField<>(name, Instant.class, null);
    }

    public static <OBJ> ClaimField<List<OBJ>> ofObjectArray(@NonNull String name, @NonNull Class<OBJ> objectClass) {
        // A class literal cannot carry a type argument, so the raw cast lets List.class stand for
        // a List of OBJ while the element class is kept separately.
        return new ClaimField<>(name, (Class) List.class, objectClass);
    }

    public static ClaimField<List<String>> ofStringArray(@NonNull String name) {
        return new ClaimField<>(name, (Class) List.class, String.class);
    }

    public static ClaimField<List<Long>> ofNumberArray(@NonNull String name) {
        return new ClaimField<>(name, (Class) List.class, Long.class);
    }

}
