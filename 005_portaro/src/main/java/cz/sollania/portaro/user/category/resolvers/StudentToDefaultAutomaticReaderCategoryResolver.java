/*
 * Moves a reader whose current resolved category is the student category to the default category
 * once the age reaches the student age limit. All three values come from the department's
 * providers, and a null in any of them leaves the input result unchanged.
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
 * A student reader who reached the student age limit gets the default category.
 */
@RequiredArgsConstructor
public class StudentToDefaultAutomaticReaderCategoryResolver implements AutomaticReaderCategoryResolver {

    /**
     * A null limit disables the move, because isOlderOrSameAsLimit is then false.
     */
    @NonNull private final ContextualProvider<Department, @Nullable Integer> studentAgeLimitProvider;
    @NonNull private final ContextualProvider<Department, @Nullable ReaderCategory> studentReaderCategoryProvider;
    @NonNull private final ContextualProvider<Department, @Nullable ReaderCategory> defaultReaderCategoryProvider;

    @Override
    public @NonNull ResolvedReaderCategory resolve(@NonNull ResolvedReaderCategory resolvedReaderCategory, @NonNull Department ctx, @NonNull Person person) {
        ReaderCategory defaultCategory = defaultReaderCategoryProvider.getOn(ctx);
        // A null student category makes is false, so no reader matches.
        if (defaultCategory != null && resolvedReaderCategory.is(studentReaderCategoryProvider.getOn(ctx))
                && ResolversHelper.isOlderOrSameAsLimit(ResolversHelper.age(person), studentAgeLimitProvider.getOn(ctx))) {
            return ResolvedReaderCategory.newReaderCategory(defaultCategory);
        }
        return resolvedReaderCategory;
    }
}
