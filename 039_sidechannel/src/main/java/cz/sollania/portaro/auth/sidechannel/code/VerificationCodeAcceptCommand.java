/*
 * Immutable, non-null request key and entered code passed to the acceptor.
 */
package cz.sollania.portaro.auth.sidechannel.code;

import lombok.NonNull;
import lombok.Value;

@Value
public class VerificationCodeAcceptCommand {

    @NonNull String requestKey;

    @NonNull String sideChannelCode;
}
