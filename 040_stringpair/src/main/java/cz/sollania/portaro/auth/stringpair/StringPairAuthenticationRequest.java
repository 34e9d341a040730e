/*
 * Holds a login attempt made of two strings within a department, and exposes them to the generic
 * request contract as a string array.
 */
package cz.sollania.portaro.auth.stringpair;

import cz.sollania.portaro.auth.process.AbstractAuthenticationRequest;
import cz.sollania.portaro.auth.process.AuthenticationRequest;
import cz.sollania.portaro.department.Department;

import lombok.Getter;
import lombok.NonNull;

@Getter
public class StringPairAuthenticationRequest extends AbstractAuthenticationRequest<String[]> implements AuthenticationRequest<String[]> {

    private final @NonNull String string1;
    private final @NonNull String string2;
    
    public StringPairAuthenticationRequest(Department department, @NonNull String string1, @NonNull String string2) {
        super(department);
        this.string1 = string1;
        this.string2 = string2;
    }

    @Override
    public String[] getCredentials() {
        // A new array on each call, so changing the returned array leaves string1 and string2
        // unchanged.
        return new String[] {string1, string2};
    }
    
}
