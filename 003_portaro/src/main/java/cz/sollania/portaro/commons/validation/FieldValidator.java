package cz.sollania.portaro.commons.validation;

import cz.sollania.portaro.commons.util.ObjectUtil;

import jakarta.validation.ValidationException;

import java.util.Set;
import java.util.stream.Collectors;

import org.springframework.beans.BeanWrapper;
import org.springframework.beans.BeanWrapperImpl;

/**
 * Splits a check into a test and a message so the same rule can throw on one value or collect
 * failing field names across a bean.
 */
public interface FieldValidator {

    /**
     * Test whether field has valid value
     *
     * @param fieldValue a value from field
     * @return true whether value is valid
     */
    boolean isValid(String fieldName, Object fieldValue);

    /**
     * Field is not valid - prepare the error message
     *
     * @return message
     */
    String getInvalidMessage(String fieldName);

    /**
     * Validate the field value.
     * Throws an exception if the value is invalid.
     *
     * @param fieldValue validated value
     * @throws ValidationException throws in case field value is invalid
     */
    default void throwIfInvalid(String fieldName, Object fieldValue) throws ValidationException {
        if (!isValid(fieldName, fieldValue)) {
            throw new ValidationException(getInvalidMessage(fieldName));
        }
    }

    /**
     * Validate object field.
     *
     * @param target         object which field contain the validated value
     * @param validatedField field which value will be validated
     * @return validation result
     */
    default FieldValidatorHoldingFieldValidatorResult validateField(Object target, String validatedField) {
        // A single field is routed through the set variant, so one name yields a result holding
        // either that name or nothing.
        return validateFields(target, Set.of(validatedField));
    }

    /**
     * Validate object fields.
     *
     * @param target          object which field contain the validated value
     * @param validatedFields fields which values will be validated
     * @return validation results
     */
    default FieldValidatorHoldingFieldValidatorResult validateFields(Object target, Set<String> validatedFields) {
        Set<String> invalidFields = getInvalidFields(target, validatedFields);
        return new FieldValidatorHoldingFieldValidatorResult(this, invalidFields);
    }

    /**
     * Property names not readable on the target are dropped silently, so a misspelled name never
     * counts as invalid. An empty input set gives an empty, unmodifiable result.
     */
    private Set<String> getInvalidFields(Object target, Set<String> validatedFields) {
        BeanWrapper bean = new BeanWrapperImpl(target);
        return validatedFields.stream()
            .filter(bean::isReadableProperty) // ignore non existing fields
            .filter(fieldName -> {
                // The value is read with ObjectUtil, while the readability check uses the bean
                // wrapper.
                Object fieldValue = ObjectUtil.getFieldValue(target, fieldName);
                return !isValid(fieldName, fieldValue);
            })
            .collect(Collectors.toUnmodifiableSet());
    }
}
