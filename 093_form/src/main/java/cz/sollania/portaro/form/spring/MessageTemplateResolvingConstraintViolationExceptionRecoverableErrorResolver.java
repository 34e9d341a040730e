/*
 * Decides recoverability of a constraint violation by its message template alone. It ignores the
 * form object, the field, the value and the custom predicates handed to the base class.
 */
package cz.sollania.portaro.form.spring;

import jakarta.validation.ConstraintViolation;

import java.util.Collection;
import java.util.function.BiPredicate;

import lombok.NonNull;

public class MessageTemplateResolvingConstraintViolationExceptionRecoverableErrorResolver
        extends RecoverableErrorResolver<ConstraintViolation<?>> {

    public MessageTemplateResolvingConstraintViolationExceptionRecoverableErrorResolver(
            @NonNull Collection<BiPredicate<Object, String>> customByFormRecoverableFieldResolver) {
        super(customByFormRecoverableFieldResolver);
    }

    @Override
    protected boolean isRecoverableError(@NonNull Object violatedFormObject, ConstraintViolation<?> constraintViolation) {
        // Only an exact, case-sensitive match of the template counts as recoverable. Any other
        // template, including an interpolation key, is unrecoverable.
        return constraintViolation.getMessageTemplate().equals("This field is required");
    }

}
