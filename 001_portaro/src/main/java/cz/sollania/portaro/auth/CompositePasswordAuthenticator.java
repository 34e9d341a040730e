package cz.sollania.portaro.auth;

import cz.sollania.portaro.auth.process.AuthoritiedSuccessAuthentication;
import cz.sollania.portaro.department.Department;

import jakarta.servlet.http.HttpServletRequest;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.function.Predicate;

import lombok.NonNull;
import lombok.extern.slf4j.Slf4j;

/**
 * Tries the registered password authenticators enabled on the department, lowest order first; the
 * first that accepts the credentials signs the user in. Bad credentials at one authenticator go on
 * to the next one; when none accepts them, the last failure is thrown.
 */
@Slf4j
public class CompositePasswordAuthenticator implements PasswordAuthenticator {

    private record Registration(@NonNull Predicate<Department> enabled, @NonNull PasswordAuthenticator authenticator, int order) {}

    @NonNull private final List<Registration> registrations = new ArrayList<>();

    public synchronized CompositePasswordAuthenticator add(@NonNull PasswordAuthenticator authenticator, int order) {
        return ifAdd(_ -> true, authenticator, order);
    }

    /**
     * The authenticator is used only on departments the predicate accepts (checked on each sign-in).
     */
    public synchronized CompositePasswordAuthenticator ifAdd(@NonNull Predicate<Department> enabled, @NonNull PasswordAuthenticator authenticator, int order) {
        registrations.add(new Registration(enabled, authenticator, order));
        registrations.sort(Comparator.comparingInt(Registration::order));
        return this;
    }

    @Override
    public AuthoritiedSuccessAuthentication authenticate(String username, String password, Department ctx, HttpServletRequest httpRequest) {
        List<Registration> current;
        synchronized (this) {
            current = List.copyOf(registrations);
        }
        BadLoginCredentialsException lastFailure = null;
        for (Registration registration : current) {
            if (!registration.enabled().test(ctx)) {
                continue;
            }
            try {
                return registration.authenticator().authenticate(username, password, ctx, httpRequest);
            } catch (BadLoginCredentialsException e) {
                log.debug("Password authenticator {} refused user {}", registration.authenticator().getClass().getSimpleName(), username);
                lastFailure = e;
            }
        }
        throw lastFailure != null ? lastFailure : new BadLoginCredentialsException();
    }
}
