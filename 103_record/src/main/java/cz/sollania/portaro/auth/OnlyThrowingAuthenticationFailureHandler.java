package cz.sollania.portaro.auth;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import org.springframework.security.core.AuthenticationException;
import org.springframework.security.web.authentication.AuthenticationFailureHandler;

/**
 * Neuspesne prihlaseni nijak nezpracuje a vyjimku vyhodi dal, aby ji zpracoval spolecny handler
 * vyjimek (a klient dostal odpoved podle typu vyjimky).
 */
public class OnlyThrowingAuthenticationFailureHandler implements AuthenticationFailureHandler {

    @Override
    public void onAuthenticationFailure(HttpServletRequest request, HttpServletResponse response, AuthenticationException exception) {
        throw exception;
    }
}
