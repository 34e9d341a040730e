/*
 * Contract for requests that carry a nullable confirmed flag, which the Confirmed constraint
 * checks within the RequiredFieldsValidation group.
 */
package cz.sollania.portaro.form.formobject;

import cz.sollania.portaro.form.validation.RequiredFieldsValidation;

import org.springframework.lang.Nullable;

@Confirmed(groups = RequiredFieldsValidation.class)
public interface ConfirmableRequest<THIS> {
    String FIELD_CONFIRMED = "confirmed";

    @Nullable
    Boolean confirmed();
    /**
     * Returns the implementing type, so callers keep working with the concrete request type.
     */
    THIS withConfirmed(Boolean confirmedValue);
}
