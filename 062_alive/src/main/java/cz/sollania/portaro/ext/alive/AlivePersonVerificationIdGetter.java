/*
 * Gets the Alive verification id for a person. It asks Alive to verify the card stored on the
 * person and keeps the returned id only when the card type matches a reader category the person
 * holds in that department.
 */
package cz.sollania.portaro.ext.alive;

import cz.sollania.portaro.commons.contextual.ContextualProvider;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.ext.alive.datatypes.AliveVerificationResult;
import cz.sollania.portaro.ext.alive.datatypes.VerifiedStudent;
import cz.sollania.portaro.ext.alive.datatypes.VerifiedTeacher;
import cz.sollania.portaro.user.Person;
import cz.sollania.portaro.user.role.reader.ReaderCategory;
import cz.sollania.portaro.user.role.reader.ReaderRole;

import java.util.Optional;

import lombok.AccessLevel;
import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.experimental.FieldDefaults;

import org.jspecify.annotations.Nullable;

@RequiredArgsConstructor
@FieldDefaults(makeFinal = true, level = AccessLevel.PRIVATE)
public class AlivePersonVerificationIdGetter {

    @NonNull
    AliveServiceUserVerifier aliveUserVerifier;

    @NonNull
    ContextualProvider<Department, @Nullable ReaderCategory> studentReaderCategory;
    @NonNull
    ContextualProvider<Department, @Nullable ReaderCategory> teacherReaderCategory;

    public Optional<Integer> getVerificationId(Department ctx, Person person) {
        var verify = aliveUserVerifier.verify(ctx, person);

        // Cases are tried in order: an ISIC result needs the department's student category, and an
        // ITIC result needs the teacher category. For example, if Alive returns a verified student
        // with id 42 but the person lacks the student category, the guard fails and the last case
        // yields empty. Not-valid and failed results also end in that last case.
        return switch (verify) {
            case VerifiedStudent student when ReaderRole.hasCategory(person, studentReaderCategory.getOn(ctx)) ->
                    Optional.of(student.verificationId());
            case VerifiedTeacher teacher when ReaderRole.hasCategory(person, teacherReaderCategory.getOn(ctx)) ->
                    Optional.of(teacher.verificationId());
            case AliveVerificationResult r -> Optional.empty();
        };
    }
}
