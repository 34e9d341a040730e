package cz.sollania.portaro.commons.validation;

import jakarta.validation.ConstraintValidatorContext;

import java.util.Set;

import lombok.Getter;
import lombok.NonNull;
import lombok.RequiredArgsConstructor;

/**
 * The result keeps its validator so messages are looked up lazily per invalid field when written
 * into a context.
 */
@RequiredArgsConstructor
public class FieldValidatorHoldingFieldValidatorResult implements FieldValidatorResult {
    @NonNull
    private final FieldValidator validator;
    @Getter @NonNull
    private final Set<String> invalidFields;

    /**
     * Use for multiple invalid fields and messages.
     * @param context validator context for setting invalid fields to.
     * @return same object for chaining call
     */
    public FieldValidatorHoldingFieldValidatorResult setFieldFailedValidationToContextWithMessage(ConstraintValidatorContext context) {
        // Adds one violation per invalid field; an empty set adds nothing and leaves the context
        // unchanged.
        invalidFields.forEach(requiredField -> {
            String invalidMessage = validator.getInvalidMessage(requiredField);
            ValidationUtils.setFieldFailedValidationToContextWithMessage(requiredField, context, invalidMessage);
        });
        return this;
    }
}
