package cz.sollania.portaro.auth;

import cz.sollania.portaro.commons.localization.Text;
import cz.sollania.portaro.commons.object.SeveritedException;

/**
 * The user was authenticated by the identity provider, but may not sign in here (e.g. under the
 * minimal registration age).
 */
public class UserIsNotEligibleForAuthenticationException extends AuthenticationException {

    public UserIsNotEligibleForAuthenticationException(String intendedMessageForAuthors, Text intendedMessageForUsers) {
        super(intendedMessageForAuthors, intendedMessageForUsers, SeveritedException.SEVERITY_WARNING);
    }
}
