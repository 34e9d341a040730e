/*
 * Decides, for Spring ObjectErrors, whether the generated form can recover from each error. Field
 * errors are judged by the base class's value check.
 */
package cz.sollania.portaro.form.spring;

import java.util.Collection;
import java.util.function.BiPredicate;

import lombok.NonNull;

import org.springframework.validation.FieldError;
import org.springframework.validation.ObjectError;

public class BindingResultRecoverableErrorResolver extends RecoverableErrorResolver<ObjectError> {

    public BindingResultRecoverableErrorResolver(@NonNull Collection<BiPredicate<Object, String>> customByFormRecoverableFieldResolver) {
        super(customByFormRecoverableFieldResolver);
    }

    @Override
    protected boolean isRecoverableError(Object violatedFormObject, ObjectError objectError) {
        if (objectError instanceof FieldError fieldError) {
            // A binding failure, where the submitted value could not be converted to the field
            // type, is never recoverable. Otherwise the rejected value decides: an empty value, or
            // a field accepted by a custom predicate, is recoverable. Global object errors are
            // never recoverable.
            return !fieldError.isBindingFailure() &&
                    isInvalidValueRecoverableByForm(violatedFormObject, fieldError.getField(), fieldError.getRejectedValue());
        } else {
            return false;
        }
    }
}
