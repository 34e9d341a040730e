/*
 * Wires LDAP login into the application by building an LDAP authenticator from per-department
 * settings and giving it to the login controller bean. The chain runs
 * SpringLdapCredentialsVerifier inside LdapAuthenticator inside ConditionalAuthenticator, and the
 * outer layer is gated by the LDAP enabled setting. Once the application is ready, the shared
 * composite resolver learns how to read the user, authorities and authenticity from
 * LdapAuthentication results. The same step adds the type to the list of authentications whose
 * events are saved, so that list must accept additions by then.
 */
package cz.sollania.portaro.auth.ldap;

import cz.sollania.portaro.auth.AuthenticationHolder;
import cz.sollania.portaro.auth.Authenticator;
import cz.sollania.portaro.auth.Authenticity;
import cz.sollania.portaro.auth.ConditionalAuthenticator;
import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.auth.current.CurrentAuthDto;
import cz.sollania.portaro.auth.current.resolver.CompositeUserAuthenticationAuthenticationResolver;
import cz.sollania.portaro.auth.process.AuthoritiedSuccessAuthentication;
import cz.sollania.portaro.auth.process.GenericAuthoritiedSuccessAuthentication;
import cz.sollania.portaro.commons.contextual.ContextIgnoringContextualProvider;
import cz.sollania.portaro.search.MapBackedParams;
import cz.sollania.portaro.search.ParameterizedSearchLoader;
import cz.sollania.portaro.setting.SettingLoader;
import cz.sollania.portaro.user.User;

import java.beans.ConstructorProperties;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.NonNull;

import org.springframework.boot.context.event.ApplicationReadyEvent;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.event.EventListener;
import org.springframework.core.convert.converter.Converter;
import org.springframework.security.authentication.AbstractAuthenticationToken;

/**
 * The ConstructorProperties names must stay in field declaration order, because Lombok generates
 * the constructor parameters in that order.
 */
@AllArgsConstructor(onConstructor_ = {@ConstructorProperties({"settingLoader", "compositeUserAuthenticationAuthenticationResolver", "authenticationEventSavingTypes", "authenticationHolder", "userSearchLoader", "currentAuthToResponseConverter"})})
@Configuration
public class LdapAuthConfig {

    @NonNull
    private final SettingLoader settingLoader;
    @NonNull
    private final CompositeUserAuthenticationAuthenticationResolver compositeUserAuthenticationAuthenticationResolver;
    @NonNull
    private final List<Class<? extends AuthoritiedSuccessAuthentication>> authenticationEventSavingTypes;
    @NonNull
    private final AuthenticationHolder authenticationHolder;
    @NonNull
    private final ParameterizedSearchLoader<MapBackedParams, User> userSearchLoader;
    @NonNull
    private final Converter<UserAuthentication, CurrentAuthDto> currentAuthToResponseConverter;

    @Bean
    public LdapAuthController ldapAuthController() {
        return new LdapAuthController(ldapAuthenticator(), authenticationHolder, currentAuthToResponseConverter);
    }

    // Not a bean: a fresh verifier and authenticator are built here, and only ldapAuthController
    // calls it. URL, filter template and base DNs go through throwingWhenNull. The bind DN and
    // password are optional and only applied when present.
    private Authenticator<LdapAuthenticationRequest, LdapAuthentication> ldapAuthenticator() {
        LdapCredentialsVerifier ldapCredentialsVerifier = new SpringLdapCredentialsVerifier(
                settingLoader.getDepartmentedProvider(LdapAuthSettingKeys.LDAP_URL)
                        .throwingWhenNull(),
                settingLoader.getDepartmentedProvider(LdapAuthSettingKeys.LDAP_USER_SEARCH_FILTER_TEMPLATE)
                        .throwingWhenNull(),
                settingLoader.getDepartmentedProvider(LdapAuthSettingKeys.LDAP_BASE_DNS)
                        .throwingWhenNull(),
                settingLoader.getDepartmentedProvider(LdapAuthSettingKeys.LDAP_CONTEXT_CONNECT_USER_DN)
                        .optionally(),
                settingLoader.getDepartmentedProvider(LdapAuthSettingKeys.LDAP_CONTEXT_CONNECT_USER_PASSWORD)
                        .optionally(),
                settingLoader.getDepartmentedProvider(LdapAuthSettingKeys.LDAP_CERTIFICATE_VERIFICATION_ENABLED),
                ContextIgnoringContextualProvider.of(true)
        );
        // v -> v passes the enabled flag through unchanged as the condition for allowing LDAP
        // authentication.
        return new ConditionalAuthenticator<>(
                settingLoader.getDepartmentedProvider(LdapAuthSettingKeys.LDAP_ENABLED)
                        .toEnabledAsserter(v -> v),
                new LdapAuthenticator(ldapCredentialsVerifier, userSearchLoader)
        );
    }

    @EventListener(ApplicationReadyEvent.class)
    public void registerAuthenticationResolvers() {
        // Runs on ApplicationReadyEvent rather than at bean creation, so the composite resolver is
        // fully built before it is extended. LDAP logins are rated as one confidential factor.
        compositeUserAuthenticationAuthenticationResolver
                .withAuthenticatedUserResolverOf(LdapAuthentication.class, GenericAuthoritiedSuccessAuthentication::getActiveUser)
                .withAdditionalAuthoritiesResolverOf(LdapAuthentication.class, AbstractAuthenticationToken::getAuthorities)
                .withAuthenticityResolverOf(LdapAuthentication.class, ldapAuth -> Authenticity.ONE_CONFIDENTAL_FACTOR);

        authenticationEventSavingTypes.add(LdapAuthentication.class);
    }
}
