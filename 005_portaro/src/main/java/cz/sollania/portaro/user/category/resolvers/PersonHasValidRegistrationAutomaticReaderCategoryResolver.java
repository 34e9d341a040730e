package cz.sollania.portaro.user.category.resolvers;

import cz.sollania.portaro.commons.contextual.ContextualProvider;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.user.Person;
import cz.sollania.portaro.user.category.AutomaticReaderCategoryResolver;
import cz.sollania.portaro.user.category.ResolvedReaderCategory;
import cz.sollania.portaro.user.role.reader.ReaderRole;

import java.time.LocalDate;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.jspecify.annotations.Nullable;

/**
 * Keeps the category while the person's registration on the department is valid (its expiration
 * date is known and not past): the category changes only with a new or renewed registration.
 */
@RequiredArgsConstructor
public class PersonHasValidRegistrationAutomaticReaderCategoryResolver implements AutomaticReaderCategoryResolver {

    @Override
    public @NonNull ResolvedReaderCategory resolve(@NonNull ResolvedReaderCategory resolvedReaderCategory, @NonNull Department ctx, @NonNull Person person) {
        LocalDate today = LocalDate.now();
        boolean validRegistration = person.roleStreamOn(ReaderRole.class, ctx)
                .anyMatch(readerRole -> readerRole.getRegistrationExpirationDate().map(date -> !date.isBefore(today)).orElse(false));
        return validRegistration ? resolvedReaderCategory.finish() : resolvedReaderCategory;
    }
}
