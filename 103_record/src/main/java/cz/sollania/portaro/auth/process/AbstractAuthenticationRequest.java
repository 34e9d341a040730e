package cz.sollania.portaro.auth.process;

import cz.sollania.portaro.department.Department;

import lombok.Getter;
import lombok.NonNull;

import org.jspecify.annotations.Nullable;
import org.springframework.security.authentication.AbstractAuthenticationToken;

/**
 * Neovereny pozadavek na prihlaseni bez opravneni; principal je znam az po overeni.
 */
public abstract class AbstractAuthenticationRequest<CREDENTIALS> extends AbstractAuthenticationToken implements AuthenticationRequest<CREDENTIALS> {

    @Getter @NonNull private final Department department;

    protected AbstractAuthenticationRequest(@NonNull Department department) {
        super(null);
        this.department = department;
        setAuthenticated(false);
    }

    /**
     * Requests whose whole content lies in their own fields carry no credentials.
     */
    @Override
    public @Nullable CREDENTIALS getCredentials() {
        return null;
    }

    @Override
    public @Nullable Object getPrincipal() {
        return null;
    }
}
