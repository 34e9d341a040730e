/*
 * Picks a reader category from what the Alive service reports about a person in a department. A
 * verified student gets the department's student category if an age check passes, and a verified
 * teacher gets the department's teacher category. Every other result, and any case where the
 * needed category is not configured, returns the incoming category unchanged. The categories and
 * the age limit are read through per-department providers on each call, so a change to their
 * values applies to the next resolution.
 */
package cz.sollania.portaro.ext.alive;

import cz.sollania.portaro.commons.contextual.ContextualProvider;
import cz.sollania.portaro.commons.util.DateUtils;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.ext.alive.datatypes.FailedVerification;
import cz.sollania.portaro.ext.alive.datatypes.NotValidAliveUser;
import cz.sollania.portaro.ext.alive.datatypes.VerifiedStudent;
import cz.sollania.portaro.ext.alive.datatypes.VerifiedTeacher;
import cz.sollania.portaro.user.Person;
import cz.sollania.portaro.user.category.AutomaticReaderCategoryResolver;
import cz.sollania.portaro.user.category.ResolvedReaderCategory;
import cz.sollania.portaro.user.category.resolvers.ResolversHelper;
import cz.sollania.portaro.user.role.reader.ReaderCategory;
import cz.sollania.portaro.user.role.reader.ReaderRole;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.jspecify.annotations.Nullable;
import org.springframework.util.Assert;

@Slf4j
@RequiredArgsConstructor
public class AnyCategoryToVerifiedStudentOrTeacherAutomaticReaderCategoryResolver implements AutomaticReaderCategoryResolver {

    /**
     * Per-department student category; a null value turns off the student upgrade for that
     * department.
     */
    @NonNull
    private final ContextualProvider<Department, @Nullable ReaderCategory> studentReaderCategory;
    /**
     * Per-department age limit, passed as is to ResolversHelper.isOlderOrSameAsLimit along with
     * the person's age.
     */
    @NonNull
    private final ContextualProvider<Department, @Nullable Integer> studentAgeLimitProvider;
    @NonNull
    private final ContextualProvider<Department, @Nullable ReaderCategory> teacherReaderCategory;
    /**
     * Remote lookup whose result type picks the switch branch in resolve.
     */
    @NonNull
    private final AliveServiceUserVerifier aliveServiceUserVerifier;

    @Override
    public @NonNull ResolvedReaderCategory resolve(@NonNull ResolvedReaderCategory resolvedReaderCategory, @NonNull Department ctx, @NonNull Person person) {
        // Spring's Assert.state throws IllegalStateException when the count is zero or more than
        // one. The check runs before the remote verification call, so nothing is asked of the
        // service for such a person.
        Assert.state(person.roleStreamOn(ReaderRole.class, ctx).count() == 1, "Person should have one reader account");

        // A failed verification and a not-valid user both fall through to the category passed in.
        // A service failure reported this way never changes a reader's category.
        return switch (aliveServiceUserVerifier.verify(ctx, person)) {
            case FailedVerification ignored -> resolvedReaderCategory;
            case NotValidAliveUser ignored -> resolvedReaderCategory;
            case VerifiedStudent ignored -> {
                var studentReaderCategory = this.studentReaderCategory.getOn(ctx);
                var studentAgeLimit = this.studentAgeLimitProvider.getOn(ctx);
                // The category and the limit are read once here and shared by the check and the
                // result. This means the category handed to newReaderCategory is the same one the
                // check found to be non-null.
                yield isNotOlderThenStudentLimit(person, studentReaderCategory, studentAgeLimit)
                        ? ResolvedReaderCategory.newReaderCategory(studentReaderCategory)
                        : resolvedReaderCategory;
            }
            case VerifiedTeacher ignored -> {
                var teacherReaderCategory = this.teacherReaderCategory.getOn(ctx);
                // A null teacher category means the department has none set, so the incoming
                // category is kept.
                yield teacherReaderCategory != null
                        ? ResolvedReaderCategory.newReaderCategory(teacherReaderCategory)
                        : resolvedReaderCategory;
            }
        };
    }

    /**
     * The null check on the category comes first and short-circuits, so the age check runs only
     * when there is a student category to assign.
     */
    private static boolean isNotOlderThenStudentLimit(Person person, ReaderCategory studentReaderCategory, Integer studentAgeLimit) {
        Integer age = DateUtils.ageFromOrNull(person.getBirthDate());
        return studentReaderCategory != null && !ResolversHelper.isOlderOrSameAsLimit(age, studentAgeLimit);
    }
}
