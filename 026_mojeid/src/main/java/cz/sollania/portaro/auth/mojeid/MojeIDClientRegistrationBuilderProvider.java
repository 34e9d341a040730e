/*
 * Builds a Spring Security client registration builder for a department by fetching MojeID's
 * OpenID Connect discovery document over HTTP. Two per-department flags choose the issuer, and the
 * document fetched from it is turned into a builder. No result is cached, so every getOn call
 * makes a new request through the injected RestOperations.
 */
package cz.sollania.portaro.auth.mojeid;

import cz.sollania.portaro.commons.contextual.ContextualProvider;
import cz.sollania.portaro.department.Department;

import java.net.URI;
import java.util.Collections;
import java.util.Map;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.core.ParameterizedTypeReference;
import org.springframework.http.RequestEntity;
import org.springframework.security.oauth2.client.registration.ClientRegistration.Builder;
import org.springframework.security.oauth2.client.registration.ClientRegistrations;
import org.springframework.util.Assert;
import org.springframework.web.client.RestOperations;
import org.springframework.web.util.UriComponentsBuilder;

@RequiredArgsConstructor
public class MojeIDClientRegistrationBuilderProvider implements ContextualProvider<Department, Builder> {

    private static final String OIDC_METADATA_PATH = "/.well-known/openid-configuration";
    public static final String MOJEID_SANDBOX_URL = "https://mojeid.regtest.nic.cz/";
    public static final String MOJEID_PRODUCTION_URL = "https://mojeid.cz/";

    private final @NonNull ContextualProvider<Department, @NonNull Boolean> mojeIDEnabled;
    private final @NonNull ContextualProvider<Department, @NonNull Boolean> mojeIDSandboxEnabled;
    private final @NonNull RestOperations rest;

    @Override
    public Builder getOn(Department ctx) {
        // Sandbox is used when MojeID is enabled with the sandbox flag on, and also when MojeID is
        // disabled. Production is used only when MojeID is enabled and the sandbox flag is off.
        return mojeIDEnabled.getOn(ctx) ?
                mojeIDSandboxEnabled.getOn(ctx) ? getBankIDSandbox() : getBankIDProduction()
                : getBankIDSandbox();
    }

    private @NonNull Builder getBankIDProduction() {
        return getClientRegistrationForMojeID(MOJEID_PRODUCTION_URL);
    }

    private @NonNull Builder getBankIDSandbox() {
        return getClientRegistrationForMojeID(MOJEID_SANDBOX_URL);
    }

    @SuppressWarnings("unchecked")
    private Builder getClientRegistrationForMojeID(String issuer) {
        var issuerUri = URI.create(issuer);
        // Keeps the issuer's scheme and host and appends the discovery path to the issuer's own
        // path. The empty map fills no URI template variables.
        var uri = UriComponentsBuilder.fromUri(issuerUri).replacePath(issuerUri.getPath() + OIDC_METADATA_PATH).build(Collections.emptyMap());
        var request = RequestEntity.get(uri).build();
        var typeReference = new ParameterizedTypeReference<Map<String, Object>>() {
        };
        var configuration = rest.exchange(request, typeReference).getBody();
        // If the response has no body, this throws IllegalStateException instead of passing null
        // to the parser.
        Assert.state(configuration != null, "MojeID configuration cannot be null.");
        // The parsed map is changed in place, so this key never reaches the Spring parser.
        configuration.remove("acr_values_supported");
        // Spring reads the endpoints and issuer from the metadata. The caller still has to supply
        // the client credentials and scopes.
        return ClientRegistrations.fromOidcConfiguration(configuration);
    }
}
