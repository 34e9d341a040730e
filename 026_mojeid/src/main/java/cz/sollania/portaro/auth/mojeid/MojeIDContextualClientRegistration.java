/*
 * Builds the full MojeID client registration for a department. It first runs the enabled check,
 * then takes the discovery-based builder and adds fixed scopes, the configured claims, and the
 * department's client id and secret.
 */
package cz.sollania.portaro.auth.mojeid;

import cz.sollania.portaro.commons.contextual.ContextualProvider;
import cz.sollania.portaro.department.Department;

import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.security.oauth2.client.registration.ClientRegistration;
import org.springframework.security.oauth2.client.registration.ClientRegistration.Builder;

@RequiredArgsConstructor
public class MojeIDContextualClientRegistration implements ContextualProvider<Department, ClientRegistration> {

    public static final String OPENID_2_SCOPE = "openid2";

    private final @NonNull Consumer<Department> mojeIDEnabledAsserter;
    private final @NonNull ContextualProvider<Department, Builder> mojeIDClientRegistrationBuilderProvider;
    private final @NonNull ContextualProvider<Department, @NonNull String> mojeIDClientIdProvider;
    private final @NonNull ContextualProvider<Department, @NonNull String> mojeIDClientSecretProvider;
    private final @NonNull ContextualProvider<Department, @NonNull List<@NonNull String>> mojeIDClaimsProvider;

    @Override
    public ClientRegistration getOn(Department ctx) {
        // Runs before the builder provider, so a department that fails the check triggers no
        // metadata HTTP request.
        mojeIDEnabledAsserter.accept(ctx);
        // Scopes are always "openid" plus "openid2". The claims list is stored under the "claims"
        // key of the provider metadata, which replaces the metadata taken from discovery.
        return mojeIDClientRegistrationBuilderProvider.getOn(ctx)
                .scope(List.of("openid", OPENID_2_SCOPE))
                .providerConfigurationMetadata(Map.of("claims", mojeIDClaimsProvider.getOn(ctx)))
                .clientId(mojeIDClientIdProvider.getOn(ctx))
                .clientSecret(mojeIDClientSecretProvider.getOn(ctx))
                .build();
    }
}
