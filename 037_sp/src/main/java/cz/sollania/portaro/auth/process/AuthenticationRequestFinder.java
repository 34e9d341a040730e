package cz.sollania.portaro.auth.process;

import cz.sollania.portaro.department.Department;

import jakarta.servlet.http.HttpServletRequest;

import java.util.Optional;

import lombok.NonNull;

/**
 * Najde v http pozadavku pozadavek na prihlaseni daneho zpusobu; prazdny, pokud ho pozadavek nenese.
 */
public interface AuthenticationRequestFinder<REQ extends AuthenticationRequest<?>> {

    Optional<REQ> findAuthenticationRequest(@NonNull HttpServletRequest request, @NonNull Department department);

}
