/*
 * Holds a successful string-pair login: the user and department go to the parent, and the two
 * submitted strings stay here as credentials.
 */
package cz.sollania.portaro.auth.stringpair;

import cz.sollania.portaro.auth.process.GenericAuthoritiedSuccessAuthentication;
import cz.sollania.portaro.user.User;

import lombok.Getter;
import lombok.NonNull;

@Getter
public class StringPairAuthentication extends GenericAuthoritiedSuccessAuthentication {

    private final @NonNull String[] credentials;
    
    public StringPairAuthentication(User user, StringPairAuthenticationRequest request) {
        super(user, request.getDepartment());
        // The request builds a new two-element array, with string1 first.
        this.credentials = request.getCredentials();
    }
    
}
