package cz.sollania.portaro.user.edit.request;

import cz.sollania.portaro.user.User;
import cz.sollania.portaro.user.edit.validation.RegistrationExtensionRequestAgreementConfirmed;

import jakarta.validation.constraints.NotNull;

import lombok.NonNull;
import org.jspecify.annotations.Nullable;

/**
 * Pozadavek na prodlouzeni registrace ctenare (extendingUser), podany uzivatelem currentUser.
 * Souhlasy, ktere oddeleni vyzaduje (podminky, prohlaseni uzivatele), musi byt potvrzeny.
 *
 * @see RegistrationExtensionRequestAgreementConfirmed
 */
@RegistrationExtensionRequestAgreementConfirmed
public record RegistrationExtensionRequest(
        @NotNull @NonNull User extendingUser,
        @NotNull @NonNull User currentUser,
        @Nullable Boolean termsAndConditionsAccepted,
        @Nullable Boolean userStatementAccepted,
        boolean ignoreDiscountRequest
) {
}
