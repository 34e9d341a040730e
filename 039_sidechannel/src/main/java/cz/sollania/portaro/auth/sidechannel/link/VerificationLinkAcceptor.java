/*
 * Checks a submitted verification token and signals rejection by throwing.
 */
package cz.sollania.portaro.auth.sidechannel.link;

import lombok.NonNull;

public interface VerificationLinkAcceptor {

    void acceptToken(@NonNull VerificationTokenAcceptCommand command);
}
