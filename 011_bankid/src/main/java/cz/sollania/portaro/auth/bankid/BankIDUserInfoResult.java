/*
 * Carries a BankID user-info response together with the login's refresh token.
 */
package cz.sollania.portaro.auth.bankid;

import cz.sollania.portaro.auth.bankid.reponse.BankIDUserInfoResponse;

public record BankIDUserInfoResult(
        BankIDUserInfoResponse userInfo,
        String refreshToken
) {
}
