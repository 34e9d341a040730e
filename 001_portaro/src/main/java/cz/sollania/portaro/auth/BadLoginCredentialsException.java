/*
 * Unchecked exception for a wrong username or password that also carries a text for the user;
 * CompositePasswordAuthenticator catches it to try its next password authenticator.
 */
package cz.sollania.portaro.auth;

import cz.sollania.portaro.commons.localization.Text;
import cz.sollania.portaro.commons.localization.Texts;
import cz.sollania.portaro.commons.localization.UserFriendlyException;

import lombok.Getter;
import lombok.NonNull;

/**
 * Wrong username or password.
 */
public class BadLoginCredentialsException extends RuntimeException implements UserFriendlyException {

    /**
     * The same for every instance, since no constructor argument feeds it.
     */
    @Getter
    @NonNull
    private final Text text = Texts.ofMessageCodedOrNative("login.BadLoginCredentials", "Bad login credentials");

    public BadLoginCredentialsException() {
        super("Bad login credentials");
    }
}
