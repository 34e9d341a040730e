/*
 * Declares the security action, without a subject, that PairingApiController checks before
 * pairing.
 */
package cz.sollania.portaro.auth.pairing;

import cz.sollania.portaro.security.Action;

public class PairingAuthSecurityActions {

    public static final Action<Void> PAIR_WITH_AUTHENTICATED_INTERNAL_USER =
            Action.withoutSubject("PairWithAuthenticatedInternalUser");
}
