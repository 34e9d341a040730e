/*
 * Three predicates, isTrue, hasValue and hasContent, back ready-made SimpleFieldValidator
 * constants, so callers can use them through FieldValidator's throwIfInvalid or validateFields.
 * The class also has two Bean Validation helpers: one attaches a message to a named property
 * inside a custom constraint validator, and one tells whether a violation belongs to the whole
 * bean.
 */
package cz.sollania.portaro.commons.validation;

import cz.sollania.portaro.commons.util.ListUtil;

import jakarta.validation.ConstraintValidatorContext;
import jakarta.validation.ConstraintViolation;
import jakarta.validation.ElementKind;

import java.util.Collection;
import java.util.Optional;

public class ValidationUtils {

    public static final String REQUIRED_INVALID_MESSAGE = "This field is required";

    /**
     * Passes only a Boolean that is true; null, false or a String "true" all fail with the fixed
     * message.
     */
    public static final SimpleFieldValidator IS_TRUE_VALIDATOR = SimpleFieldValidator.of(
        ValidationUtils::isTrue, "This field must be true"
    );

    public static final SimpleFieldValidator HAS_VALUE_VALIDATOR = SimpleFieldValidator.of(
        ValidationUtils::hasValue, REQUIRED_INVALID_MESSAGE
    );

    public static final SimpleFieldValidator HAS_CONTENT_VALIDATOR = SimpleFieldValidator.of(
        ValidationUtils::hasContent, REQUIRED_INVALID_MESSAGE
    );

    /** Saves a field that failed the validation to the context along with a failure message */
    public static void setFieldFailedValidationToContextWithMessage(
        String failedField,
        ConstraintValidatorContext context,
        String message
    ) {
        // The message is used as a template and pinned to the failedField property node, so the
        // violation reports that field.
        context
            .buildConstraintViolationWithTemplate(message)
            .addPropertyNode(failedField)
            .addConstraintViolation();
    }

    private static boolean isTrue(Object fieldValue) {
        return fieldValue instanceof Boolean && (boolean) fieldValue;
    }

    /**
     * An Optional is unwrapped recursively, so Optional.of(Optional.empty()) has no value. Any
     * other non-null object counts, even "" or an empty list.
     */
    public static boolean hasValue(Object fieldValue) {
        if (fieldValue == null) {
            return false;
        }
        if (fieldValue instanceof Optional) {
            // Unwrap optional.
            if (((Optional<?>) fieldValue).isPresent()) {
                return hasValue(((Optional<?>) fieldValue).get());
            } else {
                // Empty opt has no value.
                return false;
            }
        }
        return true;
    }

    /**
     * Stricter than hasValue. For example, Optional.of("") passes hasValue, is unwrapped, and
     * hasContent("") then returns false. A blank " " still has content.
     */
    public static boolean hasContent(Object fieldValue) {
        if (!hasValue(fieldValue)) {
            // Has no value.
            return false;
        }
        if (fieldValue instanceof Optional) {
            // Unwrap optional.
            if (((Optional<?>) fieldValue).isPresent()) {
                return hasContent(((Optional<?>) fieldValue).get());
            } else {
                // Empty opt has no value.
                return false;
            }
        }
        if (fieldValue instanceof Collection && ((Collection<?>) fieldValue).isEmpty()) {
            // Empty collection has no value.
            return false;
        }
        if (fieldValue instanceof String && ((String) fieldValue).isEmpty()) {
            // Empty string has no value.
            return false;
        }
        return true;
    }

    /**
     * True when every node of the property path is of BEAN kind. An empty path also yields true,
     * because allMatch holds on an empty stream.
     */
    public static boolean isClassLevelConstraintViolation(ConstraintViolation<?> constraintViolation) {
        return ListUtil.iteratorToStream(constraintViolation.getPropertyPath().iterator())
            .allMatch(node -> node.getKind() == ElementKind.BEAN);
    }
}
