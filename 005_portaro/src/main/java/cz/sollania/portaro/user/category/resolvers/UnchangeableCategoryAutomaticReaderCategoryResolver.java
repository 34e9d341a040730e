/*
 * Finishes the result when its category is in the department's list of unchangeable categories.
 * The category and changed flag are left as they were.
 */
package cz.sollania.portaro.user.category.resolvers;

import cz.sollania.portaro.commons.contextual.ContextualProvider;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.user.Person;
import cz.sollania.portaro.user.category.AutomaticReaderCategoryResolver;
import cz.sollania.portaro.user.category.ResolvedReaderCategory;
import cz.sollania.portaro.user.role.reader.ReaderCategory;

import java.util.List;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.jspecify.annotations.Nullable;

/**
 * Stops the automatic category change for readers whose category is one of the department's
 * unchangeable categories.
 */
@RequiredArgsConstructor
public class UnchangeableCategoryAutomaticReaderCategoryResolver implements AutomaticReaderCategoryResolver {

    /**
     * A null list is treated like an empty one, and neither finishes anything.
     */
    @NonNull private final ContextualProvider<Department, @Nullable List<ReaderCategory>> unchangeableReaderCategoriesProvider;

    @Override
    public @NonNull ResolvedReaderCategory resolve(@NonNull ResolvedReaderCategory resolvedReaderCategory, @NonNull Department ctx, @NonNull Person person) {
        List<ReaderCategory> unchangeable = unchangeableReaderCategoriesProvider.getOn(ctx);
        // Matching is by id through is. Null entries, or a result with no category, never match.
        if (unchangeable != null && unchangeable.stream().anyMatch(resolvedReaderCategory::is)) {
            // Only the finished flag changes here.
            return resolvedReaderCategory.finish();
        }
        return resolvedReaderCategory;
    }
}
