/*
 * Wraps the claims object found under verified_claims in a profile response, with the object keyed
 * as claims.
 */
package cz.sollania.portaro.auth.bankid.reponse;

import org.springframework.lang.NonNull;

public record BankIDProfileVerifiedClaims(
        @NonNull
        BankIDProfileClaims claims
) {
}
