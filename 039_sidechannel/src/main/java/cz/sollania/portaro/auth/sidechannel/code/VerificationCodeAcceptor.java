/*
 * Verifies a submitted code for the current user, returning nothing; the basic implementation
 * signals rejection by throwing.
 */
package cz.sollania.portaro.auth.sidechannel.code;

import cz.sollania.portaro.auth.UserAuthentication;

import lombok.NonNull;

public interface VerificationCodeAcceptor {

    void acceptCode(@NonNull VerificationCodeAcceptCommand acceptCommand,
                    UserAuthentication currentAuth);
}
