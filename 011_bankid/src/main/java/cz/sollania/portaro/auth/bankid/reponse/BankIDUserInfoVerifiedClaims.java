/*
 * Wraps the userinfo claims object found under verified_claims, with the object keyed as claims.
 */
package cz.sollania.portaro.auth.bankid.reponse;

import org.springframework.lang.NonNull;

public record BankIDUserInfoVerifiedClaims(
        @NonNull
        BankIDUserInfoClaims claims
) {
}
