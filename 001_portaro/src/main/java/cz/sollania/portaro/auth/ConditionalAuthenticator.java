package cz.sollania.portaro.auth;

import cz.sollania.portaro.auth.process.AuthenticationRequest;
import cz.sollania.portaro.auth.process.AuthoritiedSuccessAuthentication;
import cz.sollania.portaro.department.Department;

import java.util.function.Consumer;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.security.core.AuthenticationException;

/**
 * Authenticates by the delegate only after the asserter accepted the department of the request
 * (e.g. the sign-in method is enabled there); the asserter throws otherwise.
 */
@RequiredArgsConstructor
public class ConditionalAuthenticator<AUTH_REQUEST extends AuthenticationRequest<?>, SUCCESS_AUTH extends AuthoritiedSuccessAuthentication> implements Authenticator<AUTH_REQUEST, SUCCESS_AUTH> {

    @NonNull private final Consumer<Department> departmentAsserter;
    @NonNull private final Authenticator<AUTH_REQUEST, ? extends SUCCESS_AUTH> delegate;

    @Override
    public SUCCESS_AUTH authenticate(AUTH_REQUEST authRequest) throws AuthenticationException {
        departmentAsserter.accept(authRequest.getDepartment());
        return delegate.authenticate(authRequest);
    }
}
