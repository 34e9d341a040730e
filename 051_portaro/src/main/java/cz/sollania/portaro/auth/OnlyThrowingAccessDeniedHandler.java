package cz.sollania.portaro.auth;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import org.springframework.security.access.AccessDeniedException;
import org.springframework.security.web.access.AccessDeniedHandler;

/**
 * Odepreny pristup nijak nezpracuje a vyjimku vyhodi dal, aby ji zpracoval spolecny handler
 * vyjimek (a klient dostal odpoved podle typu vyjimky).
 */
public class OnlyThrowingAccessDeniedHandler implements AccessDeniedHandler {

    @Override
    public void handle(HttpServletRequest request, HttpServletResponse response, AccessDeniedException accessDeniedException) {
        throw accessDeniedException;
    }
}
