/*
 * Wires HTTP Basic login into the Spring Security chain: a filter built from a token finder, a
 * request factory and an authenticator is added after the anonymous filter. Once the application
 * is ready, the composite resolver is told how to read the user, the authorities and the
 * authenticity from the resulting success authentication. The filter parts are assembled from the
 * injected department resolver, user provider and authentication setter. The resolver registration
 * happens separately, on the ready event, and ties these readers to the success type.
 */
package cz.sollania.portaro.auth.httpbasic;

import cz.sollania.portaro.auth.AuthenticationSetter;
import cz.sollania.portaro.auth.Authenticator;
import cz.sollania.portaro.auth.Authenticity;
import cz.sollania.portaro.auth.GenericAuthenticationFilter;
import cz.sollania.portaro.auth.current.resolver.CompositeUserAuthenticationAuthenticationResolver;
import cz.sollania.portaro.auth.process.GenericAuthoritiedSuccessAuthentication;
import cz.sollania.portaro.auth.process.TokenAuthenticationRequestFinder;
import cz.sollania.portaro.auth.stringpair.UsernamePasswordPair;
import cz.sollania.portaro.commons.web.WebResolver;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.user.StringPairUserProvider;

import jakarta.servlet.Filter;

import java.util.function.Consumer;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.boot.context.event.ApplicationReadyEvent;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.event.EventListener;
import org.springframework.security.authentication.AbstractAuthenticationToken;
import org.springframework.security.config.annotation.web.builders.HttpSecurity;
import org.springframework.security.web.authentication.AnonymousAuthenticationFilter;

@Configuration
@RequiredArgsConstructor
public class HttpbasicAuthConfig
{
  @NonNull
  private final WebResolver<Department> currentDepartmentWebResolver;
  @NonNull
  private final CompositeUserAuthenticationAuthenticationResolver compositeUserAuthenticationAuthenticationResolver;
  @NonNull
  private final AuthenticationSetter authenticationHolder;
  @NonNull
  private final StringPairUserProvider<Department> authenticationStringPairUserProvider;

  @Bean
  public Consumer<HttpSecurity> httpbasicAuthHttpSecurityConfigurer()
  {
    return http -> {
      // Placing it after AnonymousAuthenticationFilter means the anonymous token is already set
      // when this filter runs. Each time the consumer is applied, it builds a fresh filter with
      // new finder, factory and authenticator instances.
      http.addFilterAfter(httpBasicAuthenticationFilter(), AnonymousAuthenticationFilter.class);
    };
  }

  private Filter httpBasicAuthenticationFilter()
  {
    return new GenericAuthenticationFilter<>(httpbasicAuthenticationRequestFinder(), currentDepartmentWebResolver, httpbasicAuthenicator(), authenticationHolder);
  }

  private TokenAuthenticationRequestFinder<UsernamePasswordPair, HttpbasicAuthenticationRequest> httpbasicAuthenticationRequestFinder()
  {
    return new TokenAuthenticationRequestFinder<>(new HttpbasicTokenFinder(), new HttpbasicAuthenticationRequestFactory());
  }

  private Authenticator<HttpbasicAuthenticationRequest, HttpbasicSuccessAuthentication> httpbasicAuthenicator()
  {
    return new HttpbasicAuthenticator(authenticationStringPairUserProvider);
  }

  @EventListener(ApplicationReadyEvent.class)
  public void registerAuthenticationResolvers()
  {
    // Each resolver is keyed by HttpbasicSuccessAuthentication. The user comes from getActiveUser
    // and the extra authorities from the token's own authorities. Authenticity is fixed at one
    // confidential factor, since only a password was checked.
    compositeUserAuthenticationAuthenticationResolver
            .withAuthenticatedUserResolverOf(HttpbasicSuccessAuthentication.class, GenericAuthoritiedSuccessAuthentication::getActiveUser)
            .withAdditionalAuthoritiesResolverOf(HttpbasicSuccessAuthentication.class, AbstractAuthenticationToken::getAuthorities)
            .withAuthenticityResolverOf(HttpbasicSuccessAuthentication.class, auth -> Authenticity.ONE_CONFIDENTAL_FACTOR);
  }

}
