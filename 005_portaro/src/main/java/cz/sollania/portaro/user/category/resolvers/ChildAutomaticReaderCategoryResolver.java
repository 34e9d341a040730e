/*
 * Gives the configured child category to a person whose age is below the department's child age
 * limit, but only if the trusted user and source predicate passes. In every other case the
 * incoming result is returned as it is, with its category and flags kept.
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
 * A person below the child age limit gets the child category, when his birth date comes from a
 * trusted source.
 */
@RequiredArgsConstructor
public class ChildAutomaticReaderCategoryResolver implements AutomaticReaderCategoryResolver {

    @NonNull private final ContextualProvider<Department, @Nullable Integer> childAgeLimitProvider;
    @NonNull private final ContextualProvider<Department, @Nullable ReaderCategory> childReaderCategoryProvider;
    @NonNull private final TrustedUserAndSourcePredicate trustedUserAndSourcePredicate;

    @Override
    public @NonNull ResolvedReaderCategory resolve(@NonNull ResolvedReaderCategory resolvedReaderCategory, @NonNull Department ctx, @NonNull Person person) {
        // An unknown age or limit makes the check false, so the result is returned unchanged. With
        // limit 15, age 14 goes on and age 15 returns here.
        if (!ResolversHelper.isYoungerThanLimit(ResolversHelper.age(person), childAgeLimitProvider.getOn(ctx))) {
            return resolvedReaderCategory;
        }
        // With no child category configured (null), the result is returned unchanged below.
        ReaderCategory childCategory = childReaderCategoryProvider.getOn(ctx);
        // The is check stops a reader who already has the child category from being marked
        // changed. The trusted predicate runs last, only when the other conditions hold.
        if (childCategory != null && !resolvedReaderCategory.is(childCategory) && trustedUserAndSourcePredicate.test(ctx, person)) {
            // The new result has changed set and finished cleared.
            return ResolvedReaderCategory.newReaderCategory(childCategory);
        }
        return resolvedReaderCategory;
    }
}
