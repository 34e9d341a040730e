package cz.sollania.portaro.commons.validation;

import jakarta.validation.ConstraintValidatorContext;

import java.util.Collection;
import java.util.Optional;

/**
 * Helper class for usual validation and their messages over Spring.
 */
public class ValidationUtils {

    public static final String REQUIRED_INVALID_MESSAGE = "This field is required";
    public static final SimpleFieldValidator IS_TRUE_VALIDATOR = SimpleFieldValidator.of(ValidationUtils::isTrue, "This field must be true");
    public static final SimpleFieldValidator HAS_VALUE_VALIDATOR = SimpleFieldValidator.of(ValidationUtils::hasValue, REQUIRED_INVALID_MESSAGE);
    public static final SimpleFieldValidator HAS_CONTENT_VALIDATOR = SimpleFieldValidator.of(ValidationUtils::hasContent, REQUIRED_INVALID_MESSAGE);


    /**
     * Use for one invalid field and message in case of just one invalid field and not more. Else use FieldValidatorHoldingFieldValidatorResult#setFieldFailedValidationToContextWithMessage
     * @param failedField name of field that does not meet its requirements
     * @param context validator for field
     * @param message text of failed validation
     */
    public static void setFieldFailedValidationToContextWithMessage(String failedField, ConstraintValidatorContext context, String message) {
        context.buildConstraintViolationWithTemplate(message)
            .addPropertyNode(failedField).addConstraintViolation();
    }

    private static boolean isTrue(Object fieldValue) {
        // Only a Boolean true passes; null, strings and other types are invalid.
        return fieldValue instanceof Boolean && ((Boolean) fieldValue);
    }

    /**
     * Unwraps Optional and null to decide if Optional, simple field is has some value or not.
     * @return either Optional wraps some value or not and if not, null has not value.
     */
    public static boolean hasValue(Object fieldValue) {
        if (fieldValue == null) {
            return false;
        } else {
            if (fieldValue instanceof Optional) {
                if (((Optional<?>) fieldValue).isPresent()) {
                    // Recurses, so nested Optionals are unwrapped until a non-Optional value or an
                    // empty one is reached.
                    return hasValue(((Optional<?>) fieldValue).get());
                } else {
                    return false;
                }
            } else {
                return true;
            }
        }
    }

    /**
     * Extends hasValue field value with content on collections and strings.
     * @return hasValue result plus collections or string has content.
     */
    public static boolean hasContent(Object fieldValue) {
        if (!hasValue(fieldValue)) {
            return false;
        } else {
            // Unwrapping again is needed because hasValue only says something is present, not
            // whether the inner collection or string is empty.
            if (fieldValue instanceof Optional) {
                if (((Optional<?>) fieldValue).isPresent()) {
                    return hasContent(((Optional<?>) fieldValue).get());
                } else {
                    return false;
                }
            } else if (fieldValue instanceof Collection) {
                return !((Collection<?>) fieldValue).isEmpty();
            } else if (fieldValue instanceof String) {
                // Whitespace counts as content; only the zero-length string fails.
                return !((String) fieldValue).isEmpty();
            } else {
                return true;
            }
        }
    }
}
