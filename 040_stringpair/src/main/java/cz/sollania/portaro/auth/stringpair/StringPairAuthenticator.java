/*
 * Authenticates a string-pair request by asking a department-scoped user provider for a user that
 * matches both strings. A match becomes a StringPairAuthentication, and no match ends in an
 * exception.
 */
package cz.sollania.portaro.auth.stringpair;

import cz.sollania.portaro.auth.Authenticator;
import cz.sollania.portaro.auth.BadLoginCredentialsException;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.user.StringPairUserProvider;
import cz.sollania.portaro.user.User;

import java.util.Optional;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.security.core.AuthenticationException;

@RequiredArgsConstructor
public class StringPairAuthenticator implements Authenticator<StringPairAuthenticationRequest, StringPairAuthentication> {

    private final @NonNull StringPairUserProvider<Department> userProvider;
    
    @Override
    public StringPairAuthentication authenticate(StringPairAuthenticationRequest authRequst) throws AuthenticationException {
        
        // Department, string1 and string2 are passed in that order; the provider alone decides
        // what counts as a match.
        Optional<? extends User> user = userProvider.get(authRequst.getDepartment(), authRequst.getString1(), authRequst.getString2());
        if(user.isEmpty()) {
            // Every empty lookup gives the same exception, so the caller cannot tell an unknown
            // username from a wrong password.
            throw new BadLoginCredentialsException();
        }
        return new StringPairAuthentication(user.get(), authRequst);
    }
    
}
