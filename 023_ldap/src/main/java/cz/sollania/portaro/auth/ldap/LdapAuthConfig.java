/*
 * Wires LDAP login into the application's shared authentication machinery. The beans build one
 * chain: the controller calls the password authenticator, which delegates to an authenticator that
 * verifies credentials against the LDAP server and then finds the matching local user. The
 * settings for the user search filter and the base DNs are read per department. Once the
 * application is ready, two listeners register the LDAP login form, the password authenticator and
 * the LdapAuthentication resolvers with the shared composites, each tied to the per-department
 * ldapAuthEnabled provider.
 */
package cz.sollania.portaro.auth.ldap;

import cz.sollania.portaro.auth.AuthenticationHolder;
import cz.sollania.portaro.auth.Authenticator;
import cz.sollania.portaro.auth.Authenticity;
import cz.sollania.portaro.auth.CompositePasswordAuthenticator;
import cz.sollania.portaro.auth.ConditionalAuthenticator;
import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.auth.current.CurrentAuthResponse;
import cz.sollania.portaro.auth.current.resolver.CompositeUserAuthenticationAuthenticationResolver;
import cz.sollania.portaro.auth.process.AuthoritiedSuccessAuthentication;
import cz.sollania.portaro.auth.process.GenericAuthoritiedSuccessAuthentication;
import cz.sollania.portaro.auth.view.AuthenticationSystemViewProvider;
import cz.sollania.portaro.auth.view.FormAuthenticationSystemView;
import cz.sollania.portaro.commons.contextual.AndBooleanContextualProvider;
import cz.sollania.portaro.commons.contextual.ContextualProvider;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.ext.ldap.LdapIntegrationConfig;
import cz.sollania.portaro.ext.ldap.LdapTemplateFactory;
import cz.sollania.portaro.search.MapBackedParams;
import cz.sollania.portaro.search.ParameterizedSearchLoader;
import cz.sollania.portaro.setting.SettingLoader;
import cz.sollania.portaro.user.User;

import java.util.List;

import lombok.AccessLevel;
import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.experimental.FieldDefaults;

import org.springframework.boot.context.event.ApplicationReadyEvent;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Import;
import org.springframework.context.event.EventListener;
import org.springframework.core.convert.converter.Converter;
import org.springframework.security.authentication.AbstractAuthenticationToken;

import static cz.sollania.portaro.auth.ldap.LdapAuthSettingKeys.LDAP_BASE_DNS;
import static cz.sollania.portaro.auth.ldap.LdapAuthSettingKeys.LDAP_ENABLED;
import static cz.sollania.portaro.auth.ldap.LdapAuthSettingKeys.LDAP_USER_SEARCH_FILTER_TEMPLATE;

@Configuration
@FieldDefaults(makeFinal=true, level=AccessLevel.PRIVATE)
@Import(LdapIntegrationConfig.class)
@RequiredArgsConstructor
public class LdapAuthConfig {

	@NonNull SettingLoader settingLoader;
	@NonNull CompositeUserAuthenticationAuthenticationResolver compositeUserAuthenticationAuthenticationResolver;
	/**
	 * Mutated in registerAuthenticationResolvers, so the injected list must accept add.
	 */
	@NonNull List<Class<? extends AuthoritiedSuccessAuthentication>> authenticationEventSavingTypes;
	@NonNull AuthenticationHolder authenticationHolder;
	@NonNull ParameterizedSearchLoader<MapBackedParams, User> userSearchLoader;
	@NonNull Converter<UserAuthentication, CurrentAuthResponse> currentAuthToResponseConverter;
	@NonNull AuthenticationSystemViewProvider authSystemViewsListDepartmentedProvider;
	@NonNull LdapTemplateFactory ldapTemplateFactory;
	@NonNull ContextualProvider<Department, @NonNull Boolean> ldapIntegrationEnabled;
	@NonNull CompositePasswordAuthenticator compositePasswordAuthenticator;

	/**
	 * Calls to the other bean methods from here go through the Spring configuration proxy, so the
	 * controller gets the same LdapPasswordAuthenticator instance that is registered in the
	 * composite.
	 */
	@Bean
	public LdapAuthController ldapAuthController() {
		return new LdapAuthController(
				ldapPasswordAuthenticator(),
				authenticationHolder,
				currentAuthToResponseConverter
		);
	}

	@Bean
	public LdapPasswordAuthenticator ldapPasswordAuthenticator() {
		return new LdapPasswordAuthenticator(ldapAuthenticator(), authenticationHolder);
	}

	/**
	 * Not a bean: it is built once, while the ldapPasswordAuthenticator bean is created. The
	 * filter template and base DN providers use throwingWhenNull, so a department with either
	 * setting missing fails at verification time, not at startup. The delegate is wrapped in a
	 * ConditionalAuthenticator whose asserter comes from ldapAuthEnabled.
	 */
	private Authenticator<LdapAuthenticationRequest, LdapAuthentication> ldapAuthenticator() {
		SpringLdapCredentialsVerifier ldapCredentialsVerifier = new SpringLdapCredentialsVerifier(
				ldapTemplateFactory,
				settingLoader.getDepartmentedProvider(LDAP_USER_SEARCH_FILTER_TEMPLATE).throwingWhenNull(),
				settingLoader.getDepartmentedProvider(LDAP_BASE_DNS).throwingWhenNull()
		);
		return new ConditionalAuthenticator<>(
				ldapAuthEnabled().toEnabledAsserter(value -> value, "LDAP auth", null),
				new LdapAuthenticator(ldapCredentialsVerifier, userSearchLoader)
		);
	}

	/**
	 * Runs after the context is ready, so the login form view is added only for departments where
	 * ldapAuthEnabled is on.
	 */
	@EventListener(ApplicationReadyEvent.class)
	public void registerProviders() {
		authSystemViewsListDepartmentedProvider
				.ifAdd(ldapAuthEnabled()::getOn, new FormAuthenticationSystemView("ldap"), 700);
	}

	/**
	 * Combines the department's LDAP_ENABLED setting with the shared ldapIntegrationEnabled
	 * provider. The form view, the composite registration and the authenticator guard all use this
	 * one bean.
	 */
	@Bean
	public ContextualProvider<Department, @NonNull Boolean> ldapAuthEnabled() {
		return AndBooleanContextualProvider.of(
				settingLoader.getDepartmentedProvider(LDAP_ENABLED),
				ldapIntegrationEnabled
		);
	}

	/**
	 * The resolvers tell the composite how to get the active user, the extra authorities and the
	 * authenticity level from an LdapAuthentication. Authenticity is always
	 * ONE_CONFIDENTAL_FACTOR, whatever the contents of the authentication.
	 */
	@EventListener(ApplicationReadyEvent.class)
	public void registerAuthenticationResolvers() {
		// register password authentication
		compositePasswordAuthenticator.ifAdd(ldapAuthEnabled()::getOn, ldapPasswordAuthenticator(), 10);
		
		// register authentication to user resolving
		compositeUserAuthenticationAuthenticationResolver
				.withAuthenticatedUserResolverOf(
						LdapAuthentication.class,
						GenericAuthoritiedSuccessAuthentication::getActiveUser
				)
				.withAdditionalAuthoritiesResolverOf(
						LdapAuthentication.class,
						AbstractAuthenticationToken::getAuthorities
				)
				.withAuthenticityResolverOf(
						LdapAuthentication.class,
						auth -> Authenticity.ONE_CONFIDENTAL_FACTOR
				);
		// Adds LdapAuthentication to the types whose successful authentications are saved as
		// events.
		authenticationEventSavingTypes.add(LdapAuthentication.class);
	}

}
