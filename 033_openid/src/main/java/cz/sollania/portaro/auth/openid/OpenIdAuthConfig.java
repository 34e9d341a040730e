/*
 * Wires OpenID login into the Spring Security chain: a filter on the login path, allowed per
 * department by the enabled setting, sends the browser to the provider and, on the provider's
 * callback, authenticates a local user. The list of attributes requested from providers whose
 * identifier matches the MojeID pattern is built from the required-properties setting, and the
 * same setting drives the data populator. Once the application is ready, it registers how an
 * OpenIdSuccessAuthentication yields its user, authorities and authenticity. It also marks that
 * type for event saving and relaxes several checks for the shared user named "mojeid".
 */
package cz.sollania.portaro.auth.openid;

import cz.sollania.portaro.auth.AuthenticationHolder;
import cz.sollania.portaro.auth.Authenticator;
import cz.sollania.portaro.auth.Authenticity;
import cz.sollania.portaro.auth.ConditionalAuthenticator;
import cz.sollania.portaro.auth.current.resolver.CompositeUserAuthenticationAuthenticationResolver;
import cz.sollania.portaro.auth.department.BooleanContextualProvidedRequestMatcher;
import cz.sollania.portaro.auth.department.BypassableCurrentAuthDepartmentsLoader;
import cz.sollania.portaro.auth.external.SSOAuthenticationFilter;
import cz.sollania.portaro.auth.licence.ConditionallyAllowingUserLicenceChecker;
import cz.sollania.portaro.auth.pairing.PairingPageRedirectingAuthenticationSuccessHandler;
import cz.sollania.portaro.auth.process.AuthoritiedSuccessAuthentication;
import cz.sollania.portaro.commons.contextual.ContextIgnoringContextualProvider;
import cz.sollania.portaro.commons.object.Provider;
import cz.sollania.portaro.commons.web.WebResolver;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.search.MapBackedParams;
import cz.sollania.portaro.search.ParameterizedSearchLoader;
import cz.sollania.portaro.security.permission.ConditionallyPermittingActionPermissionAccessor;
import cz.sollania.portaro.setting.SettingLoader;
import cz.sollania.portaro.user.User;
import cz.sollania.portaro.user.UserByUsernameLoader;
import cz.sollania.portaro.user.UserFunctions;
import cz.sollania.portaro.user.edit.UserEditationFactory;
import cz.sollania.portaro.user.merge.UserMerger;

import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.function.Consumer;

import lombok.AccessLevel;
import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.experimental.FieldDefaults;

import org.springframework.boot.context.event.ApplicationReadyEvent;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.event.EventListener;
import org.springframework.security.authentication.AbstractAuthenticationToken;
import org.springframework.security.config.annotation.web.builders.HttpSecurity;
import org.springframework.security.openid.OpenIDAttribute;
import org.springframework.security.openid.RegexBasedAxFetchListFactory;
import org.springframework.security.web.authentication.AnonymousAuthenticationFilter;
import org.springframework.security.web.authentication.AuthenticationSuccessHandler;
import org.springframework.security.web.authentication.SimpleUrlAuthenticationSuccessHandler;
import org.springframework.security.web.authentication.WebAuthenticationDetailsSource;
import org.springframework.security.web.util.matcher.AndRequestMatcher;
import org.springframework.security.web.util.matcher.AntPathRequestMatcher;

@Configuration
@FieldDefaults(level = AccessLevel.PRIVATE, makeFinal = true)
@RequiredArgsConstructor
public class OpenIdAuthConfig {

    /**
     * OpenIdSsoConsumer builds return_to from the current request URL, so the provider's callback
     * comes back to this same path and passes the same matcher.
     */
    private static final String OPENID_AUTH_PATH = "/login/openid";

    @NonNull SettingLoader settingLoader;
    @NonNull AuthenticationHolder authenticationHolder;
    @NonNull UserByUsernameLoader userByUsernameLoader;
    @NonNull ParameterizedSearchLoader<MapBackedParams, User> userSearchLoader;
    @NonNull UserEditationFactory userEditationFactory;
    @NonNull UserMerger userMerger;
    @NonNull CompositeUserAuthenticationAuthenticationResolver compositeUserAuthenticationAuthenticationResolver;
    /**
     * Injected shared list; registerAuthenticationResolvers appends to it at startup, so the list
     * handed in must accept additions.
     */
    @NonNull List<Class<? extends AuthoritiedSuccessAuthentication>> authenticationEventSavingTypes;
    /**
     * This loader and the next two fields only receive rules for the "mojeid" user, in
     * registerSecurityBypasses.
     */
    @NonNull BypassableCurrentAuthDepartmentsLoader currentAuthEditableDepartmentsLoader;
    @NonNull ConditionallyPermittingActionPermissionAccessor actionPermissionAccessor;
    @NonNull ConditionallyAllowingUserLicenceChecker userLicenceChecker;
    @NonNull WebResolver<Department> currentDepartmentWebResolver;

    @Bean
    public Consumer<HttpSecurity> openIdAuthHttpSecurityConfigurer() {
        // Each call of this consumer builds a new filter and places it directly after the
        // anonymous filter in the chain.
        return http -> http.addFilterAfter(openIDAuthenticationFilter(), AnonymousAuthenticationFilter.class);
    }

    private SSOAuthenticationFilter<DepartmentedOpenIdAuthenticationRequest, OpenIdSuccessAuthentication> openIDAuthenticationFilter() {
        final HashMap<String, List<OpenIDAttribute>> providerToAttributesMap = new HashMap<>();
        // The key is a regex matched against the claimed identifier, so only identifiers matching
        // it are sent this attribute list; other identifiers match no entry here.
        providerToAttributesMap.put(".*mojeid.*", createMojeIdAttributes());

        final JakartaOpenID4JavaConsumer consumer = new JakartaOpenID4JavaConsumer(new RegexBasedAxFetchListFactory(providerToAttributesMap));
        final SimpleUrlAuthenticationSuccessHandler successHandler = new SimpleUrlAuthenticationSuccessHandler();
        // With this set, a successful login redirects to the URL in the "redirect" request
        // parameter. OpenIdSsoConsumer is given "redirect" as a return_to parameter, so the value
        // survives the round trip to the provider.
        successHandler.setTargetUrlParameter("redirect");

        final AuthenticationSuccessHandler pairingSuccessHandler = new PairingPageRedirectingAuthenticationSuccessHandler(successHandler, this.authenticationHolder);

        // Both matchers must pass: the current department's enabled setting must be true and the
        // path must be OPENID_AUTH_PATH. The authenticator is wrapped in a check of the same
        // setting. Because the endpoint provider ignores its context, every department falls back
        // to the same endpoint when the request names no identity.
        return new SSOAuthenticationFilter<>(
                new AndRequestMatcher(
                        new BooleanContextualProvidedRequestMatcher(currentDepartmentWebResolver, settingLoader.getDepartmentedProvider(OpenIdAuthSettingKeys.MOJE_ID_ENABLED)),
                        new AntPathRequestMatcher(OPENID_AUTH_PATH)
                ),
                new OpenIdSsoConsumer(consumer, ContextIgnoringContextualProvider.of(OpenIdSsoConsumer.ENDPOINT_URL_MOJEID), currentDepartmentWebResolver, Set.of("redirect")),
                new ConditionalAuthenticator<>(
                        settingLoader.getDepartmentedProvider(OpenIdAuthSettingKeys.MOJE_ID_ENABLED).toEnabledAsserter(enabled -> enabled, "MojeID auth", null),
                        openIdUserAuthenticator()
                ),
                pairingSuccessHandler,
                this.authenticationHolder,
                new WebAuthenticationDetailsSource()
        );
    }

    private Authenticator<DepartmentedOpenIdAuthenticationRequest, OpenIdSuccessAuthentication> openIdUserAuthenticator() {
        // The required-properties list is read here once, when the filter is built;
        // createMojeIdAttributes reads the same setting separately for the fetch list.
        return new OpenIdUserAuthenticator(
                userSearchLoader,
                new MojeIdDataPopulator(settingLoader.getOnRootProvidedList(OpenIdAuthSettingKeys.MOJE_ID_REQUIRED_PROPS)),
                userEditationFactory,
                userMerger,
                mojeIdUserProvider()
        );
    }

    private Provider<@NonNull User> mojeIdUserProvider() {
        // The lambda calls the loader on each get, so nothing is looked up while the configuration
        // is built.
        return () -> userByUsernameLoader.get("mojeid");
    }

    @SuppressWarnings("SpellCheckingInspection")
    private List<OpenIDAttribute> createMojeIdAttributes() {
        // Tokens in this root-level list decide which optional attributes become required. With an
        // empty list only valid and status are required. With ["EMAIL", "TELEFON"], emailPrimary
        // and phone are required as well.
        final List<String> requiredProps = settingLoader.getOnRootProvidedList(OpenIdAuthSettingKeys.MOJE_ID_REQUIRED_PROPS);

        // valid and status are required whatever the setting says.
        final OpenIDAttribute mojeIdValid = new OpenIDAttribute("valid", "http://specs.nic.cz/attr/contact/valid");
        mojeIdValid.setRequired(true);

        final OpenIDAttribute mojeIdStatus = new OpenIDAttribute("status", "http://specs.nic.cz/attr/contact/status");
        mojeIdStatus.setRequired(true);

        final OpenIDAttribute firstName = new OpenIDAttribute("firstName", "http://axschema.org/namePerson/first");
        firstName.setRequired(requiredProps.contains("JMENO"));

        final OpenIDAttribute surname = new OpenIDAttribute("surname", "http://axschema.org/namePerson/last");
        surname.setRequired(requiredProps.contains("PRIJMENI"));

        final OpenIDAttribute email = new OpenIDAttribute("emailPrimary", "http://axschema.org/contact/email");
        email.setRequired(requiredProps.contains("EMAIL"));

        // The single token "ADRESA" switches all five address attributes, street through country,
        // together.
        final OpenIDAttribute street = new OpenIDAttribute("street", "http://specs.nic.cz/attr/addr/mail/street");
        street.setRequired(requiredProps.contains("ADRESA"));

        final OpenIDAttribute streetAdditional = new OpenIDAttribute("streetAdditional", "http://specs.nic.cz/attr/addr/mail/street2");
        streetAdditional.setRequired(requiredProps.contains("ADRESA"));

        final OpenIDAttribute city = new OpenIDAttribute("city", "http://specs.nic.cz/attr/addr/mail/city");
        city.setRequired(requiredProps.contains("ADRESA"));

        final OpenIDAttribute postalCode = new OpenIDAttribute("postalCode", "http://specs.nic.cz/attr/addr/mail/pc");
        postalCode.setRequired(requiredProps.contains("ADRESA"));

        final OpenIDAttribute country = new OpenIDAttribute("country", "http://specs.nic.cz/attr/addr/mail/cc");
        country.setRequired(requiredProps.contains("ADRESA"));

        final OpenIDAttribute phoneNumber = new OpenIDAttribute("phone", "http://axschema.org/contact/phone/default");
        phoneNumber.setRequired(requiredProps.contains("TELEFON"));

        final OpenIDAttribute birthDate = new OpenIDAttribute("birthDate", "http://axschema.org/birthDate");
        birthDate.setRequired(requiredProps.contains("DAT_NAR"));

        // gender and student are always requested but never required.
        final OpenIDAttribute gender = new OpenIDAttribute("gender", "http://axschema.org/person/gender");
        gender.setRequired(false);

        final OpenIDAttribute student = new OpenIDAttribute("student", "http://specs.nic.cz/attr/contact/student");
        student.setRequired(false);

        // The order of this list is the order in which the attributes are put into the fetch list.
        return List.of(mojeIdValid, mojeIdStatus, firstName, surname, email, street, streetAdditional, city, postalCode, country, phoneNumber, birthDate, gender, student);
    }

    /**
     * Runs once the application is ready. The composite resolver learns to take the user from
     * getActiveUser and extra authorities from the token's authorities, and to report the same
     * authenticity for every OpenID login regardless of the token.
     */
    @EventListener(ApplicationReadyEvent.class)
    public void registerAuthenticationResolvers() {
        compositeUserAuthenticationAuthenticationResolver
                .withAuthenticatedUserResolverOf(OpenIdSuccessAuthentication.class, OpenIdSuccessAuthentication::getActiveUser)
                .withAdditionalAuthoritiesResolverOf(OpenIdSuccessAuthentication.class, AbstractAuthenticationToken::getAuthorities)
                .withAuthenticityResolverOf(OpenIdSuccessAuthentication.class, auth -> Authenticity.ONE_CONFIDENTAL_FACTOR_OR_BETTER);
        // Adds the OpenID token type to the types whose authentication events are saved.
        authenticationEventSavingTypes.add(OpenIdSuccessAuthentication.class);
    }

    @EventListener(ApplicationReadyEvent.class)
    public void registerSecurityBypasses() {
        // Each rule here applies only when the authenticated user is the one the provider loads
        // under username "mojeid". For that user, department loading is bypassed, action 6105 is
        // permitted and a loan licence is allowed.
        currentAuthEditableDepartmentsLoader.bypassWhenAuthUser(UserFunctions.isUser(mojeIdUserProvider()));
        actionPermissionAccessor.whenUser(UserFunctions.isUser(mojeIdUserProvider()))
                .permitActions(6105);
        userLicenceChecker.whenUser(UserFunctions.isUser(mojeIdUserProvider()))
                .permitLoanLicence();
    }

}
