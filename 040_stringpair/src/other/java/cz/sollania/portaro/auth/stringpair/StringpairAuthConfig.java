/*
 * Spring configuration that wires string-pair login into the web layer and the shared
 * authentication machinery. It builds the controller around a StringPairAuthenticator wrapped by
 * RepresentableUserSwitchingAuthenticator. Once the application is ready, it registers
 * StringPairAuthentication with the composite resolver and adds the type to the shared list of
 * authentication types whose events are saved. Without that registration step, the holder's
 * resolvers would not know how to read the user, extra authorities or authenticity from a
 * string-pair login.
 */
package cz.sollania.portaro.auth.stringpair;

import cz.sollania.portaro.auth.AuthenticationHolder;
import cz.sollania.portaro.auth.Authenticator;
import cz.sollania.portaro.auth.Authenticity;
import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.auth.current.CurrentAuthDto;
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

@RequiredArgsConstructor
@Configuration
public class StringpairAuthConfig {
    
    private final @NonNull CompositeUserAuthenticationAuthenticationResolver compositeUserAuthenticationAuthenticationResolver;
    /**
     * Shared mutable list; this class appends to it and does not replace it.
     */
    private final @NonNull List<Class<? extends AuthoritiedSuccessAuthentication>> authenticationEventSavingTypes;
    private final @NonNull AuthenticationHolder authenticationHolder;
    /**
     * The provider that decides whether a department, username and password match a user.
     */
    private final @NonNull StringPairUserProvider<Department> authenticationStringPairUserProvider;
    private final @NonNull UserByBasicUserLoader userLoader;
    private final @NonNull RepresentableUserLoader representableUserLoader;
    private final @NonNull Converter<UserAuthentication, CurrentAuthDto> currentAuthToResponseConverter;
    
    @Bean
    public StringpairAuthController stringpairAuthController() {
        // Only the controller is exposed as a bean; the authenticator chain is built here and
        // handed to it directly.
        return new StringpairAuthController(stringpairAuthenticator(), authenticationHolder, currentAuthToResponseConverter);
    }
    
    private Authenticator<StringPairAuthenticationRequest, ? extends AuthoritiedSuccessAuthentication> stringpairAuthenticator() {
        // The string-pair authenticator does the credential check; the switching wrapper receives
        // its result together with the representable-user and user loaders.
        return new RepresentableUserSwitchingAuthenticator(new StringPairAuthenticator(authenticationStringPairUserProvider), representableUserLoader, userLoader);
    }

    /**
     * Runs after startup has finished, so the resolver and the event-type list are complete beans
     * when they are changed.
     */
    @EventListener(ApplicationReadyEvent.class)
    public void registerAuthenticationResolvers() {
        // Three resolvers for StringPairAuthentication: the active user from the generic success
        // authentication, extra authorities from the token's authorities, and a fixed
        // one-confidential-factor authenticity for every instance.
        compositeUserAuthenticationAuthenticationResolver.withAuthenticatedUserResolverOf(StringPairAuthentication.class, GenericAuthoritiedSuccessAuthentication::getActiveUser)
                .withAdditionalAuthoritiesResolverOf(StringPairAuthentication.class, AbstractAuthenticationToken::getAuthorities)
                .withAuthenticityResolverOf(StringPairAuthentication.class, auth -> Authenticity.ONE_CONFIDENTAL_FACTOR);
        // Adds the type so its authentication events are saved along with the other types in the
        // list.
        authenticationEventSavingTypes.add(StringPairAuthentication.class);
    }
}
