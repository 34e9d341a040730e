package cz.sollania.portaro.auth.external;

import lombok.Getter;
import lombok.NonNull;

/**
 * The user proved who he is at an external identity provider (LDAP, CAS, BankID, SAML...), but no
 * local user matches the identifier it gave.
 */
public class ExternallyAuthenticatedUserIsNotInLocalException extends RuntimeException {

    @Getter
    @NonNull
    private final String externalIdentifier;

    /**
     * Whether a local user may be created for the externally authenticated one.
     */
    @Getter
    private final boolean userCreationAllowed;

    public ExternallyAuthenticatedUserIsNotInLocalException(@NonNull String externalIdentifier, boolean userCreationAllowed) {
        super("Externally authenticated user %s is not in local users".formatted(externalIdentifier));
        this.externalIdentifier = externalIdentifier;
        this.userCreationAllowed = userCreationAllowed;
    }
}
