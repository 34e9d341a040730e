package cz.sollania.portaro.commons.validation;

import java.util.Set;

/**
 * Contains result of validation of some of fields, typically in some spring controller.
 */
public interface FieldValidatorResult {
    /**
     * @return true if there is not one invalid field.
     */
    default boolean isValid() {
        // An empty invalid-field set means valid, including when no field was checked at all.
        return getInvalidFields().isEmpty();
    }
    Set<String> getInvalidFields();
}
