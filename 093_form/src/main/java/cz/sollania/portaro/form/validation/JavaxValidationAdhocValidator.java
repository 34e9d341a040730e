/*
 * Runs a Jakarta Bean Validation Validator over a form object and gathers any violations into one
 * ConstraintViolationException, returning the same object unchanged when it is valid.
 */
package cz.sollania.portaro.form.validation;

import cz.sollania.portaro.department.Department;

import jakarta.validation.ConstraintViolation;
import jakarta.validation.ConstraintViolationException;
import jakarta.validation.Validator;

import java.util.Objects;
import java.util.Set;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

/**
 * Validates the constraints of the default group (format checks); the RequiredFieldsValidation
 * group is left to RequiredFieldsValidationGroupAdhocValidator.
 */
@RequiredArgsConstructor
public class JavaxValidationAdhocValidator implements AdhocValidator {

    @NonNull
    private final Validator validator;

    @Override
    public <FORM_OBJECT> FORM_OBJECT validate(@NonNull FORM_OBJECT formObject, @NonNull Department currentDepartment) throws ConstraintViolationException {
        // Both arguments must be non-null even though only the form object is validated; a null
        // gives a NullPointerException naming the parameter.
        Objects.requireNonNull(formObject, "formObject is marked non-null but is null");
        Objects.requireNonNull(currentDepartment, "currentDepartment is marked non-null but is null");
        // No groups are passed, so only the Default group is checked.
        Set<ConstraintViolation<FORM_OBJECT>> constraintViolations = validator.validate(formObject);
        if (!constraintViolations.isEmpty()) {
            // All violations go into one exception, so the caller sees every failing field at
            // once.
            throw new ConstraintViolationException(constraintViolations);
        }
        return formObject;
    }
}
