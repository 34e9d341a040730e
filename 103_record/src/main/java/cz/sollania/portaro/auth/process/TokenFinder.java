package cz.sollania.portaro.auth.process;

import jakarta.servlet.http.HttpServletRequest;

import java.util.Optional;

/**
 * Najde v HTTP pozadavku token pro prihlaseni (napr. jmeno a heslo, hlavicku), je-li tam.
 */
public interface TokenFinder<TOKEN> {

    Optional<TOKEN> getTokenFromRequest(HttpServletRequest request);
}
