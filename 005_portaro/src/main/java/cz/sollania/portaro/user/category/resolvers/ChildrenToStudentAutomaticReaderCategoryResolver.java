/*
 * Moves a reader whose current resolved category is the child category to the student category.
 * The age must have reached the child limit and, when an unverified-student age limit is
 * configured, be below that limit. If either category or the age is unknown, the input result is
 * returned unchanged.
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
 * A child reader who reached the child age limit (and is still below the age until which a
 * student needs no verification) gets the student category.
 */
@RequiredArgsConstructor
public class ChildrenToStudentAutomaticReaderCategoryResolver implements AutomaticReaderCategoryResolver {

    @NonNull private final ContextualProvider<Department, @Nullable Integer> childAgeLimitProvider;
    @NonNull private final ContextualProvider<Department, @Nullable Integer> studentNotVerifiedAgeLimitProvider;
    @NonNull private final ContextualProvider<Department, @Nullable ReaderCategory> childReaderCategoryProvider;
    @NonNull private final ContextualProvider<Department, @Nullable ReaderCategory> studentReaderCategoryProvider;

    @Override
    public @NonNull ResolvedReaderCategory resolve(@NonNull ResolvedReaderCategory resolvedReaderCategory, @NonNull Department ctx, @NonNull Person person) {
        // A missing student category, or a current category other than the child one, ends the
        // resolver early. A null child category makes is false, so that also returns here.
        ReaderCategory studentCategory = studentReaderCategoryProvider.getOn(ctx);
        if (studentCategory == null || !resolvedReaderCategory.is(childReaderCategoryProvider.getOn(ctx))) {
            return resolvedReaderCategory;
        }
        // An unknown age makes isOlderOrSameAsLimit false, so the reader keeps the child category.
        Integer age = ResolversHelper.age(person);
        // A null unverified limit means no upper bound, which is why it is tested for null before
        // the helper is called.
        Integer studentNotVerifiedAgeLimit = studentNotVerifiedAgeLimitProvider.getOn(ctx);
        // Example with child limit 15 and unverified limit 26: age 15 or 25 becomes a student, age
        // 14 stays a child, and age 26 stays a child here.
        if (ResolversHelper.isOlderOrSameAsLimit(age, childAgeLimitProvider.getOn(ctx))
                && (studentNotVerifiedAgeLimit == null || ResolversHelper.isYoungerThanLimit(age, studentNotVerifiedAgeLimit))) {
            return ResolvedReaderCategory.newReaderCategory(studentCategory);
        }
        return resolvedReaderCategory;
    }
}
