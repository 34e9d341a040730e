/*
 * Decorates another ZTP resolver. The wrapped resolver decides first, and only when its result is
 * the department's ZTP category does this resolver look further. A child then gets the child ZTP
 * category instead, if one is configured. Whether the person is a child is judged from the age or
 * from the category held before the wrapped resolver ran.
 */
package cz.sollania.portaro.user.category.resolvers;

import cz.sollania.portaro.commons.contextual.ContextualProvider;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.user.Person;
import cz.sollania.portaro.user.category.AutomaticReaderCategoryResolver;
import cz.sollania.portaro.user.category.ResolvedReaderCategory;
import cz.sollania.portaro.user.role.reader.ReaderCategory;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.jspecify.annotations.Nullable;

/**
 * Lets the generic ZTP discount resolver decide; a child (below the child age limit, or with the
 * child category before) who gets the ZTP category gets the child ZTP category instead, where the
 * department has one.
 */
@RequiredArgsConstructor
public class ZtpAutomaticReaderCategoryResolver implements AutomaticReaderCategoryResolver {

    @NonNull private final ContextualProvider<Department, @Nullable Integer> childAgeLimitProvider;
    @NonNull private final ContextualProvider<Department, @Nullable ReaderCategory> childReaderCategoryProvider;
    @NonNull private final ContextualProvider<Department, @Nullable ReaderCategory> childZtpReaderCategoryProvider;
    @NonNull private final ContextualProvider<Department, @Nullable ReaderCategory> ztpReaderCategoryProvider;
    /**
     * Wrapped resolver that is called first and produces the result adjusted below.
     */
    @NonNull private final AutomaticReaderCategoryResolver ztpResolver;

    @Override
    public @NonNull ResolvedReaderCategory resolve(@NonNull ResolvedReaderCategory resolvedReaderCategory, @NonNull Department ctx, @NonNull Person person) {
        ResolvedReaderCategory result = ztpResolver.resolve(resolvedReaderCategory, ctx, person);
        // A null ZTP category makes is false, so the wrapped result passes through unchanged.
        if (!result.is(ztpReaderCategoryProvider.getOn(ctx))) {
            return result;
        }
        ReaderCategory childZtpCategory = childZtpReaderCategoryProvider.getOn(ctx);
        // The child test reads the incoming result, not the wrapped one, so the category held
        // before ZTP was chosen still counts. Example with child limit 15: a 14-year-old counts as
        // a child by age. A 20-year-old who held the child category also counts.
        boolean child = ResolversHelper.isYoungerThanLimit(ResolversHelper.age(person), childAgeLimitProvider.getOn(ctx))
                || resolvedReaderCategory.is(childReaderCategoryProvider.getOn(ctx));
        // Without a child ZTP category, the ZTP result from the wrapped resolver is kept.
        if (childZtpCategory != null && child) {
            // A fresh result replaces the wrapped one, so its finished flag is cleared and changed
            // is set.
            return ResolvedReaderCategory.newReaderCategory(childZtpCategory);
        }
        return result;
    }
}
