package cz.sollania.portaro.auth.current;

import cz.sollania.portaro.auth.AuthenticationHolder;
import cz.sollania.portaro.auth.UserAuthentication;

import jakarta.servlet.http.HttpServletRequest;

import java.util.Optional;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

/**
 * Current authentication of the request from the authentication holder (the request is served in
 * the thread the holder keeps the authentication of).
 */
@RequiredArgsConstructor
public class CurrentAuthWebResolverByHolder implements CurrentAuthWebResolver {

    @NonNull private final AuthenticationHolder authenticationHolder;

    @Override
    public Optional<UserAuthentication> tryResolve(@NonNull HttpServletRequest request) {
        if (!authenticationHolder.isPresent()) {
            return Optional.empty();
        }
        return Optional.of(authenticationHolder.getCurrentAuth());
    }
}
