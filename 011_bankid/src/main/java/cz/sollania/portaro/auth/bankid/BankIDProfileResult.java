/*
 * Carries a fetched BankID profile with its refresh token, which may be null.
 */
package cz.sollania.portaro.auth.bankid;

import cz.sollania.portaro.auth.bankid.reponse.BankIDProfileResponse;

public record BankIDProfileResult(BankIDProfileResponse profile, String refreshToken) {
}
