/*
 * Class-level constraint that requires exactly one of the fields named in the OneNotNull
 * annotation to have a value. initialize stores the field names, and isValid hands the object and
 * those names to the inner FieldValidator, whose per-field answers decide the result. Checking
 * each field against the count of the others makes the rule hold for every field.
 */
package cz.sollania.portaro.commons.validation.onenotnull;

import cz.sollania.portaro.commons.validation.FieldValidator;
import cz.sollania.portaro.commons.validation.ValidationUtils;

import jakarta.validation.ConstraintValidator;
import jakarta.validation.ConstraintValidatorContext;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.stream.Collectors;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

public class OneNotNullValidator implements ConstraintValidator<OneNotNull, Object> {

    private Set<String> fields;

    @Override
    public void initialize(final OneNotNull constraintAnnotation) {
        // Duplicate names in the annotation collapse into one set entry.
        fields = Arrays.stream(constraintAnnotation.of()).collect(Collectors.toSet());
    }

    @Override
    public boolean isValid(final Object object, final ConstraintValidatorContext context) {
        // Turns off the annotation's default message, so only violations added later through the
        // context are reported.
        context.disableDefaultConstraintViolation();

        // A null object has no fields to compare and passes.
        if (object == null) {
            return true;
        }

        return new OneNotNullFieldValidator(object, fields)
            .validateFields(object, fields)
            .setFieldFailedValidationToContextWithMessage(context)
            .isValid();
    }

    @RequiredArgsConstructor
    private static class OneNotNullFieldValidator implements FieldValidator {

        @NonNull
        private final Object object;
        @NonNull
        private final Set<String> allFields;

        @Override
        public boolean isValid(final String fieldName, final Object fieldValue) {
            final var otherFields = getOtherFields(fieldName);

            final var thisFieldHasValue = ValidationUtils.HAS_VALUE_VALIDATOR.isValid(fieldName, fieldValue);
            final var otherFieldsWithValueCount = otherFields.stream()
                .filter(otherFieldName -> ValidationUtils.HAS_VALUE_VALIDATOR.validateField(object, otherFieldName).isValid())
                .count();

            if (thisFieldHasValue) {
                return otherFieldsWithValueCount == 0L;
            }

            return otherFieldsWithValueCount == 1L;
        }

        @Override
        public String getInvalidMessage(final String fieldName) {
            // The names are joined with commas in the set's iteration order, which HashSet does
            // not fix.
            return "One of %s is required".formatted(String.join(",", allFields));
        }

        private Set<String> getOtherFields(final String fieldName) {
            // Works on a copy so that removing the current name leaves allFields intact for the
            // other field checks.
            final var otherFields = new HashSet<>(allFields);
            otherFields.remove(fieldName);
            return otherFields;
        }

    }

}
