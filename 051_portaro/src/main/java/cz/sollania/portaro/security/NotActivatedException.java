package cz.sollania.portaro.security;

import cz.sollania.portaro.commons.localization.Text;
import cz.sollania.portaro.commons.localization.UserFriendlyException;

import lombok.Getter;
import lombok.NonNull;

import org.springframework.http.HttpStatus;
import org.springframework.web.bind.annotation.ResponseStatus;

/**
 * The user's account is not activated yet, so the action can not be done (forbidden, 403, as the
 * access denial it stands for).
 */
@ResponseStatus(HttpStatus.FORBIDDEN)
public class NotActivatedException extends RuntimeException implements UserFriendlyException {

    @Getter
    @NonNull
    private final Text text;

    public NotActivatedException(@NonNull String message, @NonNull Text text) {
        super(message);
        this.text = text;
    }
}
