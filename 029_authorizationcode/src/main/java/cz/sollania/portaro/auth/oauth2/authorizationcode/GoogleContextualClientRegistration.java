/*
 * Builds a Google ClientRegistration for a department from Spring Security's Google preset, with
 * the GOOGLE provider id as the registration id and the client id and secret supplied per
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
class GoogleContextualClientRegistration implements ContextualProvider<Department, ClientRegistration> {

  @NonNull
  private final Consumer<Department> googleEnabledAsserter;
  @NonNull
  private final ContextualProvider<Department, @NonNull String> googleClientIdProvider;
  @NonNull
  private final ContextualProvider<Department, @NonNull String> googleClientSecretProvider;

  @Override
  public ClientRegistration getOn(Department ctx) {
    // Runs before either credential provider, so a department that fails the enabled check causes
    // no credential lookup.
    googleEnabledAsserter.accept(ctx);
    return CommonOAuth2Provider.GOOGLE.getBuilder(OAuth2Provider.GOOGLE.getId())
        .scope("openid", "profile", "email")
        .clientId(googleClientIdProvider.getOn(ctx))
        .clientSecret(googleClientSecretProvider.getOn(ctx))
        .build();
  }
}
