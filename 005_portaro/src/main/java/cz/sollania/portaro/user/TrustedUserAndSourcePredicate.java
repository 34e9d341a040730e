package cz.sollania.portaro.user;

import cz.sollania.portaro.commons.contextual.ContextualProvider;
import cz.sollania.portaro.department.Department;

import java.util.function.BiPredicate;
import java.util.stream.Stream;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

/**
 * Whether the person's data (birth date, name) can be trusted for an automatic category change:
 * data verified by MojeID or taken over from a school system (Bakalari, Edookit, EduPage, SOL)
 * always are; data entered in the library only where the department's setting says that the
 * internal source is trusted.
 */
@RequiredArgsConstructor
public class TrustedUserAndSourcePredicate implements BiPredicate<Department, Person> {

    @NonNull private final ContextualProvider<Department, @NonNull Boolean> internalSourceIsTrustedProvider;

    @Override
    public boolean test(@NonNull Department ctx, @NonNull Person person) {
        return hasExternalSource(person) || Boolean.TRUE.equals(internalSourceIsTrustedProvider.getOn(ctx));
    }

    private static boolean hasExternalSource(@NonNull Person person) {
        return person.isMojeIdValid()
                || Stream.of(person.getBakalari(), person.getEdookitId(), person.getEdupageId(), person.getSolId())
                .anyMatch(id -> id != null && !id.isBlank());
    }
}
