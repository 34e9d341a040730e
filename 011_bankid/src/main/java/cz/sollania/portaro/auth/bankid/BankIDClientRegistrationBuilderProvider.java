/*
 * Chooses which BankID OpenID provider a department's client registration starts from, returning a
 * Spring Security builder filled from that issuer's discovery metadata. The fixed sandbox issuer
 * is used unless BankID is enabled and sandbox mode is off; only then is the department's
 * production issuer used.
 */
package cz.sollania.portaro.auth.bankid;

import cz.sollania.portaro.commons.contextual.ContextualProvider;
import cz.sollania.portaro.department.Department;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.security.oauth2.client.registration.ClientRegistration;
import org.springframework.security.oauth2.client.registration.ClientRegistrations;

@RequiredArgsConstructor
public class BankIDClientRegistrationBuilderProvider implements ContextualProvider<Department, ClientRegistration.Builder> {

    /**
     * Fixed sandbox issuer, not a setting.
     */
    public static final String BANKID_SANDBOX_URL = "https://oidc.sandbox.bankid.cz/";

    // region DI
    private final @NonNull ContextualProvider<Department, @NonNull Boolean> bankIDEnabled;
    private final @NonNull ContextualProvider<Department, @NonNull Boolean> bankIDSandboxEnabled;
    private final @NonNull ContextualProvider<Department, @NonNull String> bankIDProductionUrl;
    // endregion

    @Override
    public ClientRegistration.Builder getOn(Department ctx) {
        // A disabled department still gets the sandbox builder rather than an error;
        // BankIDContextualClientRegistration asserts enablement before calling this.
        if (!bankIDEnabled.getOn(ctx)) {
            return getBankIDSandbox();
        } else if (bankIDSandboxEnabled.getOn(ctx)) {
            return getBankIDSandbox();
        } else {
            return getBankIDProduction(ctx);
        }
    }

    private @NonNull ClientRegistration.Builder getBankIDProduction(Department ctx) {
        // fromOidcIssuerLocation fetches the issuer's discovery metadata over the network, so each
        // call contacts the issuer and fails if it is unreachable.
        return ClientRegistrations.fromOidcIssuerLocation(bankIDProductionUrl.getOn(ctx)); // returns Builder
    }

    private @NonNull ClientRegistration.Builder getBankIDSandbox() {
        return ClientRegistrations.fromOidcIssuerLocation(BANKID_SANDBOX_URL); // returns Builder
    }
}
