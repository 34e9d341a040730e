/*
 * Unchecked exception for an expired token that keeps the expiry instant and a token description
 * and also puts both into the message.
 */
package cz.sollania.portaro.token;

import cz.sollania.portaro.commons.localization.Text;
import cz.sollania.portaro.commons.localization.Texts;
import cz.sollania.portaro.commons.localization.UserFriendlyException;
import cz.sollania.portaro.logging.LogOnlyAsDebug;

import java.time.Instant;

import lombok.Getter;
import lombok.NonNull;

@LogOnlyAsDebug
@Getter
public class TokenExpiredException extends RuntimeException implements UserFriendlyException {

    @NonNull
    private final Instant expirationDate;

    @NonNull
    private final String tokenDesc;

    /**
     * The user-facing text is the same fixed native text for every instance, whatever instant or
     * description is given.
     */
    @NonNull
    private final Text text = Texts.ofNative("Platnost tokenu vypršela");

    public TokenExpiredException(@NonNull Instant expirationDate, @NonNull String tokenDesc) {
        // For example the message reads Token expired (in: <instant>, token: <description>), with
        // the instant in Instant's ISO-8601 form.
        super("Token expired (in: %s, token: %s)".formatted(expirationDate, tokenDesc));
        this.expirationDate = expirationDate;
        this.tokenDesc = tokenDesc;
    }

    /**
     * Same as the first constructor but also keeps the underlying cause.
     */
    public TokenExpiredException(@NonNull Instant expirationDate, @NonNull String tokenDesc, Throwable cause) {
        super("Token expired (in: %s, token: %s)".formatted(expirationDate, tokenDesc), cause);
        this.expirationDate = expirationDate;
        this.tokenDesc = tokenDesc;
    }

}
