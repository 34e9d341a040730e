package cz.sollania.portaro.security;

import lombok.AccessLevel;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.jspecify.annotations.Nullable;

/**
 * Akce, jejiz provedeni se overuje (opravneni). Akce je dana svym id; typ SUBJECT je typ predmetu,
 * nad kterym se akce provadi (Void u akci bez predmetu).
 */
@Getter
@EqualsAndHashCode(onlyExplicitlyIncluded = true)
@RequiredArgsConstructor(access = AccessLevel.PRIVATE)
public final class Action<SUBJECT> {

    @EqualsAndHashCode.Include
    @NonNull
    private final String id;

    /**
     * Trida predmetu akce, null u akci bez predmetu.
     */
    @Nullable
    private final Class<SUBJECT> subjectClass;

    public static <SUBJECT> Action<SUBJECT> withSubject(@NonNull String id, @NonNull Class<SUBJECT> subjectClass) {
        return new Action<>(id, subjectClass);
    }

    public static Action<Void> withoutSubject(@NonNull String id) {
        return new Action<>(id, null);
    }

    @Override
    public String toString() {
        return id;
    }
}
