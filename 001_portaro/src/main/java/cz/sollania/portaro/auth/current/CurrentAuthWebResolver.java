package cz.sollania.portaro.auth.current;

import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.commons.web.WebResolver;

/**
 * Zjisti prihlaseni z HTTP pozadavku.
 * Pokud pozadavek zadne prihlaseni nenese, vyhodi AuthenticationObjectNotExistsException.
 */
public interface CurrentAuthWebResolver extends WebResolver<UserAuthentication> {
}
