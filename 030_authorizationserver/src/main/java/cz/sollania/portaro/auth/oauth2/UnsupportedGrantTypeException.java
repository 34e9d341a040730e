package cz.sollania.portaro.auth.oauth2;

import cz.sollania.portaro.commons.localization.Text;
import cz.sollania.portaro.commons.localization.UserFriendlyException;
import cz.sollania.portaro.commons.web.HttpBadRequestException;

import lombok.Getter;
import lombok.NonNull;

/**
 * The grant_type sent to the token endpoint is not one this server issues tokens for.
 */
public class UnsupportedGrantTypeException extends HttpBadRequestException implements UserFriendlyException {

    @Getter
    @NonNull
    private final Text text;

    public UnsupportedGrantTypeException(@NonNull String grantType, @NonNull Text text) {
        super("Unsupported grant_type \"%s\"".formatted(grantType));
        this.text = text;
    }
}
