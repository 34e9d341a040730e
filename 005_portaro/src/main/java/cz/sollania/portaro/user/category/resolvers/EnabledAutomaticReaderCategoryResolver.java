/*
 * Acts as a gate for the chain: only an explicit TRUE from the department's setting lets the
 * result pass unfinished.
 */
package cz.sollania.portaro.user.category.resolvers;

import cz.sollania.portaro.commons.contextual.ContextualProvider;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.user.Person;
import cz.sollania.portaro.user.category.AutomaticReaderCategoryResolver;
import cz.sollania.portaro.user.category.ResolvedReaderCategory;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.jspecify.annotations.Nullable;

/**
 * Stops the automatic category change on departments where it is not enabled.
 */
@RequiredArgsConstructor
public class EnabledAutomaticReaderCategoryResolver implements AutomaticReaderCategoryResolver {

    /**
     * Per-department switch. A null value counts as disabled.
     */
    @NonNull private final ContextualProvider<Department, @Nullable Boolean> enabledProvider;

    @Override
    public @NonNull ResolvedReaderCategory resolve(@NonNull ResolvedReaderCategory resolvedReaderCategory, @NonNull Department ctx, @NonNull Person person) {
        // finish keeps the category and the changed flag as they are and only marks the result
        // finished.
        return Boolean.TRUE.equals(enabledProvider.getOn(ctx)) ? resolvedReaderCategory : resolvedReaderCategory.finish();
    }
}
