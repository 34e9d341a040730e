/*
 * Result of a successful CAS login. The generic superclass holds the local user and department,
 * and this class keeps the validated CAS assertion with a Lombok getter so callers can read its
 * principal and attributes.
 */
package cz.sollania.portaro.auth.cas;

import cz.sollania.portaro.auth.process.GenericAuthoritiedSuccessAuthentication;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.user.User;

import lombok.Getter;
import lombok.NonNull;

import org.jasig.cas.client.validation.Assertion;

/**
 * Authentication result after CAS.
 * Contains found local user.
 */
@Getter
public class CasSuccessAuthentication extends GenericAuthoritiedSuccessAuthentication {

    @NonNull
    private final Assertion assertion;

    /**
     * @param user    Found local user
     */
    public CasSuccessAuthentication(@NonNull Assertion assertion, @NonNull User user, @NonNull Department ctx) {
        super(user, ctx);
        this.assertion = assertion;
    }
}
