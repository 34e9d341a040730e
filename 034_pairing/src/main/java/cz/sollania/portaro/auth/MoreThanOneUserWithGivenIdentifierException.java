package cz.sollania.portaro.auth;

import lombok.Getter;
import lombok.NonNull;

import org.springframework.security.core.AuthenticationException;

/**
 * The identifier given by a login (e.g. an e-mail or an external id) matches more than one local
 * user, so the login is refused instead of picking one of them.
 */
public class MoreThanOneUserWithGivenIdentifierException extends AuthenticationException {

    @Getter
    @NonNull
    private final String identifier;

    public MoreThanOneUserWithGivenIdentifierException(@NonNull String identifier) {
        super("More than one user with identifier %s".formatted(identifier));
        this.identifier = identifier;
    }

    public MoreThanOneUserWithGivenIdentifierException(@NonNull String identifier, Throwable cause) {
        super("More than one user with identifier %s".formatted(identifier), cause);
        this.identifier = identifier;
    }
}
