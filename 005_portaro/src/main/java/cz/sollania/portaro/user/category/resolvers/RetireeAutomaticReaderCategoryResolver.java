/*
 * Gives the retiree category to a person whose age has reached the department's retiree age limit,
 * but only when the trusted user and source predicate passes. The structure matches the child
 * resolver with the comparison reversed: reaching the limit, not staying below it. Every failed
 * condition returns the incoming result untouched.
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
 * A person who reached the retiree age limit gets the retiree category, when his birth date comes
 * from a trusted source.
 */
@RequiredArgsConstructor
public class RetireeAutomaticReaderCategoryResolver implements AutomaticReaderCategoryResolver {

    /**
     * A null limit disables the resolver, because the age check is then false.
     */
    @NonNull private final ContextualProvider<Department, @Nullable Integer> retireeAgeLimitProvider;
    @NonNull private final ContextualProvider<Department, @Nullable ReaderCategory> retireeReaderCategoryProvider;
    @NonNull private final TrustedUserAndSourcePredicate trustedUserAndSourcePredicate;

    @Override
    public @NonNull ResolvedReaderCategory resolve(@NonNull ResolvedReaderCategory resolvedReaderCategory, @NonNull Department ctx, @NonNull Person person) {
        // With limit 65, age 65 goes on and age 64 returns unchanged. An unknown birth date also
        // returns unchanged.
        if (!ResolversHelper.isOlderOrSameAsLimit(ResolversHelper.age(person), retireeAgeLimitProvider.getOn(ctx))) {
            return resolvedReaderCategory;
        }
        ReaderCategory retireeCategory = retireeReaderCategoryProvider.getOn(ctx);
        // Null category or an existing retiree category leaves the result unchanged. The trusted
        // predicate is consulted only when both of those checks pass.
        if (retireeCategory != null && !resolvedReaderCategory.is(retireeCategory) && trustedUserAndSourcePredicate.test(ctx, person)) {
            // The new result is marked changed but not finished.
            return ResolvedReaderCategory.newReaderCategory(retireeCategory);
        }
        return resolvedReaderCategory;
    }
}
