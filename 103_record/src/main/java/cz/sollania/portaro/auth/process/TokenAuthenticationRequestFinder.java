package cz.sollania.portaro.auth.process;

import cz.sollania.portaro.commons.web.WebResolver;
import cz.sollania.portaro.department.Department;

import jakarta.servlet.http.HttpServletRequest;

import java.util.Optional;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

/**
 * Najde v http pozadavku token (napr. hlavicku, parametr) a vytvori z nej pozadavek na prihlaseni.
 * Oddeleni se zjistuje az tehdy, kdyz pozadavek token nese.
 */
@RequiredArgsConstructor
public class TokenAuthenticationRequestFinder<TOKEN, REQ extends AuthenticationRequest<?>> {

    @NonNull private final TokenFinder<TOKEN> tokenFinder;
    @NonNull private final AuthenticationRequestFactory<TOKEN, REQ> authenticationRequestFactory;

    public Optional<REQ> findAuthenticationRequest(@NonNull HttpServletRequest request, @NonNull WebResolver<Department> currentDepartmentWebResolver) {
        return tokenFinder.getTokenFromRequest(request)
                .map(token -> authenticationRequestFactory.createAuthenticationRequest(token, request, currentDepartmentWebResolver.resolve(request)));
    }
}
