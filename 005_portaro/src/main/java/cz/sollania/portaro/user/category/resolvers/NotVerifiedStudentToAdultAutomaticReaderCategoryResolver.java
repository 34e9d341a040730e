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
 * A reader who reached the age until which a student needs no verification gets the default
 * category; verified students (and other discounts) get their category back from the discount
 * resolvers that run after this one.
 */
@RequiredArgsConstructor
public class NotVerifiedStudentToAdultAutomaticReaderCategoryResolver implements AutomaticReaderCategoryResolver {

    @NonNull private final ContextualProvider<Department, @Nullable Integer> studentNotVerifiedAgeLimitProvider;
    @NonNull private final ContextualProvider<Department, @Nullable ReaderCategory> defaultReaderCategoryProvider;

    @Override
    public @NonNull ResolvedReaderCategory resolve(@NonNull ResolvedReaderCategory resolvedReaderCategory, @NonNull Department ctx, @NonNull Person person) {
        ReaderCategory defaultCategory = defaultReaderCategoryProvider.getOn(ctx);
        if (defaultCategory != null && !resolvedReaderCategory.is(defaultCategory)
                && ResolversHelper.isOlderOrSameAsLimit(ResolversHelper.age(person), studentNotVerifiedAgeLimitProvider.getOn(ctx))) {
            return ResolvedReaderCategory.newReaderCategory(defaultCategory);
        }
        return resolvedReaderCategory;
    }
}
