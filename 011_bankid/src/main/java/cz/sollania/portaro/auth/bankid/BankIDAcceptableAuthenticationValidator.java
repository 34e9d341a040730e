/*
 * Blocks BankID logins from users who are too young for the current department. validOrThrow asks
 * isValid, which works out the age from the token's birth date and compares it with that
 * department's minimum registration age. On failure it throws
 * UserIsNotEligibleForAuthenticationException with a localized message.
 */
package cz.sollania.portaro.auth.bankid;

import cz.sollania.portaro.auth.UserIsNotEligibleForAuthenticationException;
import cz.sollania.portaro.auth.bankid.reponse.BankIDUserInfoResponse;
import cz.sollania.portaro.commons.contextual.ContextualProvider;
import cz.sollania.portaro.commons.localization.Texts;
import cz.sollania.portaro.commons.util.DateUtils;
import cz.sollania.portaro.department.Department;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

@RequiredArgsConstructor
public class BankIDAcceptableAuthenticationValidator {

    /**
     * Minimum age looked up per department; a null result means no age limit.
     */
    @NonNull private final ContextualProvider<Department, Integer> minimalRegistrationAgeProvider;

    public void validOrThrow(Department ctx, @NonNull BankIDUserInfoResponse token) {
        if (!isValid(ctx, token)) {
            throw new UserIsNotEligibleForAuthenticationException(
                    "Users age do not allow authentication.",
                    Texts.ofMessageCodedOrNative("login.bankid.AgeLimitException")
            );
        }
    }

    private boolean isValid(Department ctx, @NonNull BankIDUserInfoResponse token) {
        if (token.birthDate() != null) {
            var age = DateUtils.ageFrom(token.birthDate());
            var minimalAge = minimalRegistrationAgeProvider.getOn(ctx);
            // With no minimum set, any user who has a birth date passes.
            if (minimalAge == null) {
                return true;
            } else {
                // The bound is inclusive: with a minimum of 18, an age of 18 passes.
                return minimalAge <= age;
            }
        }
        // A token without a birth date is always rejected, even when no minimum is configured.
        return false;
    }

}
