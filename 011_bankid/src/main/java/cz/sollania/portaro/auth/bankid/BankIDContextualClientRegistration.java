/*
 * Assembles the complete BankID client registration for a department. It first asserts that BankID
 * is enabled, then takes the issuer-based builder from the builder provider and adds the scope
 * list, client id and client secret from per-department providers before building. The scope list
 * starts with openid, the claims-updated notification scope and offline access, followed by the
 * department's configured scopes.
 */
package cz.sollania.portaro.auth.bankid;

import cz.sollania.portaro.commons.contextual.ContextualProvider;
import cz.sollania.portaro.department.Department;

import java.util.List;
import java.util.function.Consumer;
import java.util.stream.Stream;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.security.oauth2.client.registration.ClientRegistration;

import static cz.sollania.portaro.auth.bankid.BankIDScopes.NOTIFICATION_CLAIMS_UPDATED;
import static cz.sollania.portaro.auth.bankid.BankIDScopes.OFFLINE_ACCESS;

@RequiredArgsConstructor
class BankIDContextualClientRegistration implements ContextualProvider<Department, ClientRegistration> {

    // region DI
    private final @NonNull Consumer<Department> bankIDEnabledAsserter;
    private final @NonNull ContextualProvider<Department, ClientRegistration.Builder> bankIDClientRegistrationBuilderProvider;
    private final @NonNull ContextualProvider<Department, @NonNull String> bankIDClientIdProvider;
    private final @NonNull ContextualProvider<Department, @NonNull String> bankIDClientSecretProvider;
    private final @NonNull ContextualProvider<Department, @NonNull List<String>> bankIDScopesProvider;
    // endregion

    @Override
    public ClientRegistration getOn(Department ctx) {
        // This bean cannot be called, if is authorization disabled
        bankIDEnabledAsserter.accept(ctx);

        // Fixed scopes come first, then configured ones in provider order; e.g. configured [X, Y]
        // gives openid, NOTIFICATION_CLAIMS_UPDATED's id, OFFLINE_ACCESS's id, X, Y. The builder
        // is built only after the id and secret are set.
        return bankIDClientRegistrationBuilderProvider.getOn(ctx).scope(
                        Stream.concat(Stream.of("openid",
                                                NOTIFICATION_CLAIMS_UPDATED.getId(),
                                                OFFLINE_ACCESS.getId()),
                                        bankIDScopesProvider.getOn(ctx).stream()).toList())
                .clientId(bankIDClientIdProvider.getOn(ctx))
                .clientSecret(bankIDClientSecretProvider.getOn(ctx))
                .build();
    }
}
