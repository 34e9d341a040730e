package cz.sollania.portaro.auth.process;

import cz.sollania.portaro.department.Department;

import jakarta.servlet.http.HttpServletRequest;

/**
 * Vytvori pozadavek na prihlaseni z tokenu nalezeneho v HTTP pozadavku.
 */
public interface AuthenticationRequestFactory<TOKEN, AUTH_REQUEST extends AuthenticationRequest<?>> {

    AUTH_REQUEST createAuthenticationRequest(TOKEN token, HttpServletRequest request, Department department);
}
