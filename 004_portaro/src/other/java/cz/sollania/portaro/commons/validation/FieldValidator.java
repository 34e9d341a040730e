package cz.sollania.portaro.commons.validation;

import cz.sollania.portaro.commons.util.ObjectUtil;

import java.util.Set;
import java.util.stream.Collectors;

import org.springframework.beans.BeanWrapper;
import org.springframework.beans.BeanWrapperImpl;

/**
 * Validator of one or more properties of some bean. Typically used as a part of custom validation in spring controllers.
 */
public interface FieldValidator {

    /**
     * Gets the field name too, so a single validator can judge several fields differently.
     */
    boolean isValid(String fieldName, Object fieldValue);

    /**
     * Message describing bad field.
     */
    String getInvalidMessage(String fieldName);

    /**
     * @param target validated bean
     * @param validatedField field name to validate
     * @return result whose invalid fields are empty if everything is successful
     */
    default FieldValidatorHoldingFieldValidatorResult validateField(Object target, String validatedField) {
        return validateFields(target, Set.of(validatedField));
    }

    /**
     * @param target validated bean
     * @param validatedFields field name to validate
     * @return result whose invalid fields are empty if everything is successful
     */
    default FieldValidatorHoldingFieldValidatorResult validateFields(Object target, Set<String> validatedFields) {
        Set<String> invalidFields = getInvalidFields(target, validatedFields);
        return new FieldValidatorHoldingFieldValidatorResult(this, invalidFields);
    }




    /**
     * Properties that have no readable getter are silently skipped, so a misspelled field name
     * never reports as invalid.
     */
    private Set<String> getInvalidFields(Object target, Set<String> validatedFields) {
        BeanWrapper bean = new BeanWrapperImpl(target);
        return validatedFields.stream()
            .filter(bean::isReadableProperty)
            .filter(fieldName -> {
                // The value is read through ObjectUtil rather than the bean wrapper, so what is
                // checked is whatever that helper returns for the name.
                Object fieldValue = ObjectUtil.getFieldValue(target, fieldName);
                return !isValid(fieldName, fieldValue);
            })
            .collect(Collectors.toUnmodifiableSet());
    }
}
