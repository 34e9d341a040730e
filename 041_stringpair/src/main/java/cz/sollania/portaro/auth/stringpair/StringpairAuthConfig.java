/*
 * Wires string-pair login into the application. It builds one password authenticator that checks
 * credentials through a string-pair user provider and then a user-switching step, hands it to a
 * controller, and registers it with shared authentication infrastructure once startup finishes.
 * The controller and the startup hook reach the same authenticator instance, because calls to bean
 * methods inside a configuration class return the container's singleton. The registrations change
 * shared objects that are injected here.
 */
package cz.sollania.portaro.auth.stringpair;

import cz.sollania.portaro.auth.AuthenticationHolder;
import cz.sollania.portaro.auth.Authenticator;
import cz.sollania.portaro.auth.Authenticity;
import cz.sollania.portaro.auth.CompositePasswordAuthenticator;
import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.auth.current.CurrentAuthResponse;
import cz.sollania.portaro.auth.current.resolver.CompositeUserAuthenticationAuthenticationResolver;
import cz.sollania.portaro.auth.process.AuthoritiedSuccessAuthentication;
import cz.sollania.portaro.auth.process.GenericAuthoritiedSuccessAuthentication;
import cz.sollania.portaro.auth.switchuser.RepresentableUserSwitchingAuthenticator;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.user.StringPairUserProvider;
import cz.sollania.portaro.user.UserByBasicUserLoader;
import cz.sollania.portaro.user.relation.RepresentableUserLoader;

import java.util.List;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.boot.context.event.ApplicationReadyEvent;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.event.EventListener;
import org.springframework.core.convert.converter.Converter;
import org.springframework.security.authentication.AbstractAuthenticationToken;

@Configuration
@RequiredArgsConstructor
public class StringpairAuthConfig {

    @NonNull
    private final CompositeUserAuthenticationAuthenticationResolver compositeUserAuthenticationAuthenticationResolver;
    /**
     * This is a mutable list shared with the rest of the auth code, and
     * registerAuthenticationResolvers appends StringPairAuthentication to it.
     */
    @NonNull
    private final List<Class<? extends AuthoritiedSuccessAuthentication>> authenticationEventSavingTypes;
    @NonNull
    private final AuthenticationHolder authenticationHolder;
    @NonNull
    private final StringPairUserProvider<Department> authenticationStringPairUserProvider;
    @NonNull
    private final UserByBasicUserLoader userLoader;
    @NonNull
    private final RepresentableUserLoader representableUserLoader;
    @NonNull
    private final Converter<UserAuthentication, CurrentAuthResponse> currentAuthToResponseConverter;
    @NonNull
    private final CompositePasswordAuthenticator compositePasswordAuthenticator;


    @Bean
    public StringpairAuthController stringpairAuthController() {
        return new StringpairAuthController(stringpairPasswordAuthenticator(),
                authenticationHolder,
                currentAuthToResponseConverter);
    }

    /**
     * This is not a bean, so each call builds a new chain. It is only called from
     * stringpairPasswordAuthenticator, so the chain exists once. A StringPairAuthenticator looks
     * up users through the provider, and the RepresentableUserSwitchingAuthenticator wraps it
     * together with the representable-user loader and the user loader.
     */
    private Authenticator<StringPairAuthenticationRequest, ? extends AuthoritiedSuccessAuthentication> stringpairAuthenticator() {
        return new RepresentableUserSwitchingAuthenticator(new StringPairAuthenticator(authenticationStringPairUserProvider), representableUserLoader, userLoader);
    }

    @Bean
    public StringpairPasswordAuthenticator stringpairPasswordAuthenticator() {
        return new StringpairPasswordAuthenticator(stringpairAuthenticator(), authenticationHolder);
    }

    /**
     * Runs after the context has fully started, so every injected collaborator exists before it is
     * changed.
     */
    @EventListener(ApplicationReadyEvent.class)
    public void registerAuthenticationResolvers() {
        compositePasswordAuthenticator.add(stringpairPasswordAuthenticator(), 0);
        // For StringPairAuthentication only, the composite resolver learns to take the user from
        // the active user, add the token's own authorities, and rate the login as one confidential
        // factor.
        compositeUserAuthenticationAuthenticationResolver
                .withAuthenticatedUserResolverOf(StringPairAuthentication.class, GenericAuthoritiedSuccessAuthentication::getActiveUser)
                .withAdditionalAuthoritiesResolverOf(StringPairAuthentication.class, AbstractAuthenticationToken::getAuthorities)
                .withAuthenticityResolverOf(StringPairAuthentication.class, auth -> Authenticity.ONE_CONFIDENTAL_FACTOR);
        authenticationEventSavingTypes.add(StringPairAuthentication.class);
    }
}
