package cz.sollania.portaro.auth.internal.credentials;

import cz.sollania.portaro.auth.password.PasswordChecker;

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
        if (request != null && request.oldPassword() != null) {
            return passwordChecker.check(request.oldPassword(), request.user());
        }
        return true;
    }
}
