package cz.sollania.portaro.auth;

import cz.sollania.portaro.commons.localization.Text;

/**
 * Thrown when an identity provider omits an attribute configured as required; authentication stops
 * and the user sees the localized text.
 */
public class NotAllRequiredFieldsFilledAuthenticationException extends AuthenticationException {

    public NotAllRequiredFieldsFilledAuthenticationException(String intendedMessageForAuthors, Text intendedMessageForUsers, int severity) {
        super(intendedMessageForAuthors, intendedMessageForUsers, severity);
    }
}
