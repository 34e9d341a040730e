/*
 * Bean Validation check behind the Confirmed constraint. A request passes when it is null or its
 * confirmed flag is unset; otherwise it passes only when the flag is true, and a failure is
 * reported against the confirmed field.
 */
package cz.sollania.portaro.form.formobject;

import cz.sollania.portaro.commons.validation.SimpleFieldValidator;

import jakarta.validation.ConstraintValidator;
import jakarta.validation.ConstraintValidatorContext;

import lombok.NoArgsConstructor;
import lombok.extern.slf4j.Slf4j;

@Slf4j
@NoArgsConstructor
public class ConfirmedValidator implements ConstraintValidator<Confirmed,ConfirmableRequest<?>> {

    @Override
    public boolean isValid(ConfirmableRequest<? extends Object> confirmableRequest, ConstraintValidatorContext context) {
        // The default violation is switched off so that only the field-level message set below can
        // be reported.
        context.disableDefaultConstraintViolation();

        if(confirmableRequest == null) {
            return true;
        }

        // An unset flag counts as valid, so only an explicit false fails; for example, null
        // passes, TRUE passes and FALSE fails.
        if(confirmableRequest.confirmed() == null) {
            return true;
        }

        // The identity function x -> x is the test itself: the Boolean read from the confirmed
        // field decides the result, and the message names that field.
        return SimpleFieldValidator
                .<Boolean>of(x -> x, "Given object must be confirmed, but field '%s' is false".formatted(ConfirmableRequest.FIELD_CONFIRMED))
                .validateField(confirmableRequest, ConfirmableRequest.FIELD_CONFIRMED)
                .setFieldFailedValidationToContextWithMessage(context)
                .isValid();
    }


}
