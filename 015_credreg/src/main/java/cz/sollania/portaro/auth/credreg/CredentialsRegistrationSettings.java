/*
 * A per-department snapshot of registration settings, built by the config's provider. Its
 * identifierProps list, exposed through a generated getter, is also read by the first-login props
 * provider.
 */
package cz.sollania.portaro.auth.credreg;

import java.util.List;

import lombok.Getter;
import lombok.NonNull;
import lombok.RequiredArgsConstructor;

@RequiredArgsConstructor
public class CredentialsRegistrationSettings {

    public static final String VERIFICATION_IDENTIFIER_CARD_NUMBER_OR_BAR_CODE = "cardNumberOrBarCode";
    public static final String VERIFICATION_IDENTIFIER_CARD_NUMBER_OR_EMAIL = "cardNumberOrEmail";
    public static final String VERIFICATION_IDENTIFIER_BAR_CODE_OR_EMAIL = "barCodeOrEmail";
    public static final String VERIFICATION_IDENTIFIER_EMAIL = "email";
    public static final String VERIFICATION_IDENTIFIER_LAST_NAME = "lastName";

    private final @NonNull Boolean enabled;
    private final @NonNull Boolean usernameLoginEnabled;
    private final @NonNull Boolean passwordLoginEnabled;
    @Getter
    private final @NonNull List<String> identifierProps;

    public boolean isEnabled() {
        // The Lombok @NonNull fields make the generated constructor reject nulls, so unboxing here
        // cannot throw. Registration counts as enabled only if its own flag is on and at least one
        // login kind is on: true, false, false gives false, while true, false, true gives true.
        return enabled && (usernameLoginEnabled || passwordLoginEnabled);
    }

}
