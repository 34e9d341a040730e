/*
 * Turns a notification token into events for one department. It gets that department's claims
 * decoder, has it decode and check the token, and reads the events claim as a list of
 * NotificationEvent records.
 */
package cz.sollania.portaro.auth.bankid.notify;

import cz.sollania.portaro.commons.contextual.ContextualProvider;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.token.Claims;
import cz.sollania.portaro.token.ClaimsDecoder;

import java.util.List;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import static cz.sollania.portaro.auth.bankid.notify.BankIDNotificationClaimFields.EVENTS;

@Slf4j
@RequiredArgsConstructor
public class BankIDNotificationDecoderAndVerifier {

    private final @NonNull ContextualProvider<Department, @NonNull ClaimsDecoder> bankIDClaimDecoderProvider;

    public List<NotificationEvent> verifyAndDecode(Department ctx, String jwtToken) {
        // The decoder is fetched on every call, so each department's own issuer and keys apply to
        // its tokens.
        Claims claims = bankIDClaimDecoderProvider.getOn(ctx).decodeActive(jwtToken);
        return claims.getClaim(EVENTS);
    }

}
