/*
 * Changes a reader whose current resolved category is the full-registration category to the
 * default category. The trusted user and source predicate must also pass. Both categories are read
 * from the department's providers, and any missing piece leaves the input result unchanged.
 */
package cz.sollania.portaro.user.category.resolvers;

import cz.sollania.portaro.commons.contextual.ContextualProvider;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.user.Person;
import cz.sollania.portaro.user.category.AutomaticReaderCategoryResolver;
import cz.sollania.portaro.user.category.ResolvedReaderCategory;
import cz.sollania.portaro.user.role.reader.ReaderCategory;
import cz.sollania.portaro.user.TrustedUserAndSourcePredicate;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.jspecify.annotations.Nullable;

/**
 * A reader with the full-registration category (registered by himself, not verified in the
 * library) gets the default category once his data come from a trusted source.
 */
@RequiredArgsConstructor
public class FullRegistrationToDefaultAutomaticReaderCategoryResolver implements AutomaticReaderCategoryResolver {

    /**
     * May be null. In that case is gives false and no reader is moved.
     */
    @NonNull private final ContextualProvider<Department, @Nullable ReaderCategory> fullRegistrationReaderCategoryProvider;
    /**
     * May be null, which disables this resolver.
     */
    @NonNull private final ContextualProvider<Department, @Nullable ReaderCategory> defaultReaderCategoryProvider;
    @NonNull private final TrustedUserAndSourcePredicate trustedUserAndSourcePredicate;

    @Override
    public @NonNull ResolvedReaderCategory resolve(@NonNull ResolvedReaderCategory resolvedReaderCategory, @NonNull Department ctx, @NonNull Person person) {
        // Both categories are read up front, before the conditions are checked.
        ReaderCategory fullRegistrationCategory = fullRegistrationReaderCategoryProvider.getOn(ctx);
        ReaderCategory defaultCategory = defaultReaderCategoryProvider.getOn(ctx);
        // The trusted predicate is evaluated only after the category checks pass. No check stops
        // the default category from equalling the full-registration one. If their ids match, the
        // result is marked changed, and the synchronizer then skips the write because the id is
        // the same.
        if (defaultCategory != null && resolvedReaderCategory.is(fullRegistrationCategory) && trustedUserAndSourcePredicate.test(ctx, person)) {
            return ResolvedReaderCategory.newReaderCategory(defaultCategory);
        }
        return resolvedReaderCategory;
    }
}
