/*
 * Unchecked exception for a token past its expiration. It carries the expiration instant and a
 * token description, which ClaimsDecoderDelegatingTokenExpirationResolver reads to report the date
 * of an expired token.
 */
package cz.sollania.portaro.token;

import cz.sollania.portaro.commons.localization.Text;
import cz.sollania.portaro.commons.localization.Texts;
import cz.sollania.portaro.commons.localization.UserFriendlyException;
import cz.sollania.portaro.commons.logging.LogOnlyAsDebug;

import java.time.Instant;

import lombok.Getter;
import lombok.NonNull;

/**
 * Provided token is not valid anymore.
 */
@LogOnlyAsDebug
public class TokenExpiredException extends RuntimeException implements UserFriendlyException  {

    @Getter
    @NonNull
    private final Instant expirationDate;

    @Getter
    @NonNull
    private final String tokenDesc;

    /**
     * Every instance has the same fixed user-facing text, whatever the token.
     */
    @Getter
    @NonNull
    private final Text text = Texts.ofNative("Platnost tokenu vypršela");

    /**
     * Both constructors put the expiration instant and the description into the message. The
     * second constructor also chains the underlying cause.
     */
    public TokenExpiredException(@NonNull Instant expirationDate, @NonNull String tokenDesc) {
        super("Token expired (in: %s, token: %s)".formatted(expirationDate, tokenDesc));
        this.expirationDate = expirationDate;
        this.tokenDesc = tokenDesc;
    }


    public TokenExpiredException(@NonNull Instant expirationDate, @NonNull String tokenDesc, Throwable cause) {
        super("Token expired (in: %s, token: %s)".formatted(expirationDate, tokenDesc), cause);
        this.expirationDate = expirationDate;
        this.tokenDesc = tokenDesc;
    }



}
