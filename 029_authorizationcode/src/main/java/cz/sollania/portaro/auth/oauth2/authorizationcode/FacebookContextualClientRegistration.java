/*
 * Builds a Facebook ClientRegistration for a department from Spring Security's Facebook preset,
 * using the FACEBOOK provider id as the registration id and client credentials supplied per
 * department.
 */
package cz.sollania.portaro.auth.oauth2.authorizationcode;

import cz.sollania.portaro.auth.oauth2.OAuth2Provider;
import cz.sollania.portaro.commons.contextual.ContextualProvider;
import cz.sollania.portaro.department.Department;

import java.util.function.Consumer;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.security.config.oauth2.client.CommonOAuth2Provider;
import org.springframework.security.oauth2.client.registration.ClientRegistration;

@RequiredArgsConstructor
class FacebookContextualClientRegistration implements ContextualProvider<Department, ClientRegistration> {

  @NonNull
  private final Consumer<Department> facebookEnabledAsserter;
  @NonNull
  private final ContextualProvider<Department, @NonNull String> facebookClientIdProvider;
  @NonNull
  private final ContextualProvider<Department, @NonNull String> facebookClientSecretProvider;

  @Override
  public ClientRegistration getOn(Department ctx) {
    // The enabled check runs first, so a department where it fails never has its client id or
    // secret looked up.
    facebookEnabledAsserter.accept(ctx);
    return CommonOAuth2Provider.FACEBOOK.getBuilder(OAuth2Provider.FACEBOOK.getId())
        .scope("openid", "public_profile", "email")
        .clientId(facebookClientIdProvider.getOn(ctx))
        .clientSecret(facebookClientSecretProvider.getOn(ctx))
        .build();
  }
}
