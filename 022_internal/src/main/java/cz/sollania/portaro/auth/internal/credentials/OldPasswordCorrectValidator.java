/*
 * Class-level constraint validator for PasswordChangeRequest. It reports a violation when the
 * supplied old password does not match the request's user according to the checker.
 */
package cz.sollania.portaro.auth.internal.credentials;

import cz.sollania.portaro.auth.password.PasswordChecker;
import cz.sollania.portaro.commons.validation.ValidationUtils;

import jakarta.validation.ConstraintValidator;
import jakarta.validation.ConstraintValidatorContext;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

@Slf4j
@RequiredArgsConstructor
public class OldPasswordCorrectValidator implements ConstraintValidator<OldPasswordCorrect, PasswordChangeRequest> {

    @NonNull
    private final PasswordChecker passwordChecker;

    @Override
    public boolean isValid(PasswordChangeRequest request, ConstraintValidatorContext context) {
        // A null request or a null old password passes here and is left to the field's @NotBlank.
        if (request != null && request.oldPassword() != null && !passwordChecker.check(request.oldPassword(), request.user())) {
            // the violation belongs to the old password field (a form shows it there)
            context.disableDefaultConstraintViolation();
            // Reuses the constraint's default message template for the field-level violation.
            ValidationUtils.setFieldFailedValidationToContextWithMessage(PasswordChangeRequest.Fields.oldPassword, context, context.getDefaultConstraintMessageTemplate());
            return false;
        }
        return true;
    }
}
