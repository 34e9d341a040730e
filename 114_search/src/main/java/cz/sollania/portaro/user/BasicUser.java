package cz.sollania.portaro.user;

import cz.sollania.portaro.commons.object.Identified;

/**
 * Uzivatel (ctenar, knihovnik, ...) zname jen svym id.
 */
public interface BasicUser extends Identified<Integer> {
}
