/*
 * Picks the ClientRegistration for an OAuth2 provider by looking up that provider's contextual
 * provider in a map, then asking it for the registration of the given department.
 */
package cz.sollania.portaro.auth.oauth2.authorizationcode;

import cz.sollania.portaro.auth.oauth2.OAuth2Provider;
import cz.sollania.portaro.commons.contextual.ContextualFunction;
import cz.sollania.portaro.commons.contextual.ContextualProvider;
import cz.sollania.portaro.department.Department;

import java.util.Map;
import java.util.Optional;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.security.oauth2.client.registration.ClientRegistration;

@RequiredArgsConstructor
class ClientRegistrationByProviderContextualLoader implements
    ContextualFunction<OAuth2Provider, Department, ClientRegistration> {

  @NonNull
  private final Map<OAuth2Provider, ContextualProvider<Department, ClientRegistration>> clientRegistrationProviderMap;

  @Override
  public ClientRegistration getOn(OAuth2Provider provider, Department ctx) {
    // A provider with no map entry, or one mapped to null, raises
    // NoClientRegistrationForOAuth2ProviderException rather than a NullPointerException; the
    // department is passed on only once a provider is found.
    return Optional.ofNullable(clientRegistrationProviderMap.get(
            provider
        ))
        .orElseThrow(() -> new NoClientRegistrationForOAuth2ProviderException(provider))
        .getOn(ctx);
  }
}
