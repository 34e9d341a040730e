/*
 * Spring configuration that builds alert sources and, once the application is ready, registers
 * them into two shared composites. Global alerts come from checks on the licence, the software
 * versions, the server URL settings and application server health, and they are added to an
 * addable all-values provider. Request-bound alerts check the host the request came through and
 * the browser's User-Agent, and they are added to a list web resolver. The global provider is
 * itself plugged into that web resolver through a request-ignoring adapter, so the resolver draws
 * on both kinds.
 */
package cz.sollania.portaro.config;

import cz.sollania.portaro.alert.Alert;
import cz.sollania.portaro.alert.ConditionalAlertsProvider;
import cz.sollania.portaro.alert.NotEmptyValueCheckingAlertsProvider;
import cz.sollania.portaro.alert.SimpleAlert;
import cz.sollania.portaro.commons.contextual.ContextualProvider;
import cz.sollania.portaro.commons.contextual.StaticContextualDelegatingProvider;
import cz.sollania.portaro.commons.localization.MultiText;
import cz.sollania.portaro.commons.localization.Text;
import cz.sollania.portaro.commons.localization.Texts;
import cz.sollania.portaro.commons.object.AllValuesProvider;
import cz.sollania.portaro.commons.object.CompositeAddableAllValuesProvider;
import cz.sollania.portaro.commons.object.ProvidedProxiedList;
import cz.sollania.portaro.commons.object.Provider;
import cz.sollania.portaro.commons.object.TtlCachedProvider;
import cz.sollania.portaro.commons.util.ListUtil;
import cz.sollania.portaro.commons.util.UrlUtils;
import cz.sollania.portaro.commons.validation.nullablenotblank.NullableNotBlank;
import cz.sollania.portaro.commons.web.CompositeListWebResolver;
import cz.sollania.portaro.commons.web.RequestIgnoringWebResolver;
import cz.sollania.portaro.commons.web.UserAgentConstants;
import cz.sollania.portaro.commons.web.WebResolver;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.licence.BusinessVersion;
import cz.sollania.portaro.licence.Licence;
import cz.sollania.portaro.monitoring.health.AppserverHealthMonitor;
import cz.sollania.portaro.setting.CoreSettingKeys;
import cz.sollania.portaro.setting.SettingLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.boot.context.event.ApplicationReadyEvent;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.event.EventListener;
import org.springframework.http.HttpHeaders;

@Slf4j
@Configuration
@RequiredArgsConstructor
public class AlertConfig {

    @NonNull
    private final CompositeListWebResolver<Alert> alertsWebResolver;
    @NonNull
    private final CompositeAddableAllValuesProvider<Alert> globalAlertsProvider;
    @NonNull
    private final AppserverHealthMonitor appserverHealthMonitor;
    @NonNull
    private final SettingLoader settingLoader;
    @NonNull
    private final Provider<@NullableNotBlank String> rootServerUrlProvider;
    @NonNull
    private final ContextualProvider<Department, @NullableNotBlank String>serverUrlProvider;
    @NonNull
    private final Provider<@NonNull Licence> licenceProvider;
    @NonNull
    private final Provider<@NonNull BusinessVersion> currentVersionProvider;
    @NonNull
    private final Provider<@NonNull BusinessVersion> licenceVersionProvider;
    @NonNull
    private final Provider<@NonNull Department> realRootDepartmentProvider;

    @Bean
    public AllValuesProvider<Alert> testingVersionCheckingAlerter() {
        return ConditionalAlertsProvider.of(() -> licenceProvider.get().testing(),
                SimpleAlert.ofDanger(Texts
                        .ofStaticallyLocalized("This is only preview/demo version of Verbis system, data may not be up to date.")
                        .addCzech("Toto je pouze ukázková/demo verze systému Verbis, data nemusejí být skutečná a aktuální.")));
    }

    @Bean
    public AllValuesProvider<Alert> licenceVersionCheckingAlerter() {
        // Licence 2.0 with current 2.1 makes isAtLeast false, so the negated condition is true and
        // the alert shows. The message versions are formatted once, when this bean method runs,
        // while the condition lambda reads both providers again each time it is evaluated.
        return ConditionalAlertsProvider.of(() -> !licenceVersionProvider.get().isAtLeast(currentVersionProvider.get()),
                SimpleAlert.ofDanger(Texts
                        .ofStaticallyLocalized("Licence is issued for lower software version (%s) than this one (%s)."
                                .formatted(licenceVersionProvider.get().getValue(), currentVersionProvider.get().getValue()))
                        .addCzech("Licence je vydaná pro nižší verzi softwaru (%s) než je tato (%s)."
                                .formatted(licenceVersionProvider.get().getValue(), currentVersionProvider.get().getValue()))));
    }

    @Bean
    public AllValuesProvider<Alert> serverUrlSetCheckingAlerter() {
        // The alert object is created once here and handed over. The check on the root server URL
        // value is left to NotEmptyValueCheckingAlertsProvider.
        return new NotEmptyValueCheckingAlertsProvider(rootServerUrlProvider,
                SimpleAlert.ofDanger(Texts
                        .ofStaticallyLocalized("Server address in OPAC.URL settings is not set, some features may not work correctly.")
                        .addCzech("Nenastavena adresa serveru v nastavení OPAC.URL, některé funkce nemusejí pracovat správně.")));
    }

    @Bean
    public AllValuesProvider<Alert> appserverHealthCheckingAlerter() {
        // The && short-circuits, so the appserver-enabled setting on the root is read only when
        // the monitor reports unhealthy. Both conditions must hold for the alert.
        return ConditionalAlertsProvider.of(() -> !appserverHealthMonitor.isHealthy() && settingLoader.getOnRootProvider(SettingKeys.APPSERVER_ENABLED).get(),
                SimpleAlert.ofDanger(Texts
                        .ofStaticallyLocalized("Application server is currently unavailable, some features may not work correctly.")
                        .addCzech("Aplikační server je momentálně nedostupný, některé funkce nemusí fungovat správně")));
    }

    @Bean
    public AllValuesProvider<Alert> licenceServerUrlCheckingAlerter() {
        // Binds the department-contextual URL provider to the real root department, so the check
        // always reads the root's configured URL.
        final Provider<@NullableNotBlank String> realRootDepartmentServerUrlProvider = new StaticContextualDelegatingProvider<>(serverUrlProvider, realRootDepartmentProvider);
        // The lambda itself is the provider, so every call recomputes the comparison from current
        // settings and licence.
        return () -> {
            final String iniServerUrl = realRootDepartmentServerUrlProvider.get();
            // With no configured URL there is nothing to compare, so no alert is produced.
            if (iniServerUrl == null) {
                return List.of();
            }
            final Licence licence = licenceProvider.get();
            final String licenceServerUrl = licence.rootUrl();
            // A licence without a root URL imposes no address, so no alert.
            if (licenceServerUrl == null) {
                return List.of();
            }
            if (iniServerUrl.equals(licenceServerUrl)) {
                return List.of();
            }
            // A localhost setup is tolerated only when the licence is a testing one or explicitly
            // allows localhost. Any other mismatch falls through to the alert.
            if ((licence.testing() || licence.localhostAllowed()) && iniServerUrl.equals("http://localhost")) {
                return List.of();
            }
            // The placeholders are filled in order: first the licence URL, then the configured
            // URL.
            final Text text = MultiText.ofTexts("Licence softwaru je vydána pro použití na adrese '{}', která nesouhlasí s aktuálně nastavenou (v ini) '{}'.",
                    Texts.ofNativeOrEmpty(licenceServerUrl), Texts.ofNativeOrEmpty(iniServerUrl));
            return List.of(SimpleAlert.ofDanger(text));
        };
    }

    @Bean
    public WebResolver<List<Alert>> registeredUrlAccessCheckingAlertWebResolver() {
        // server urls of all departments, cached for 10 seconds
        @NonNull final List<@NonNull String> serverUrls =  new ProvidedProxiedList<>(TtlCachedProvider.ofSeconds(10,
                () -> new ArrayList<>(settingLoader.getContextToValueMap(CoreSettingKeys.SERVER_URL).values())));
        // Runs per request. It compares the public host and port of the request with every
        // registered server URL, after stripping the scheme from each, since the request side
        // carries no scheme.
        return request -> {
            final String requestHostAndPort = UrlUtils.getPublicRequestHostAndPort(request);
            // The conversion runs on each request over the cached list, so newly saved URLs are
            // seen after at most the cache period.
            final List<String> registeredHostAndPorts = ListUtil.convert(serverUrls, UrlUtils::removeScheme);
            final boolean matches = registeredHostAndPorts.contains(requestHostAndPort);
            if (matches) {
                // An empty Optional means this resolver contributes nothing for the request.
                return Optional.empty();
            } else {
                final Alert alert = SimpleAlert.ofDanger(
                        MultiText.ofTexts("K systému přistupujete přes neregistrovanou adresu '{}'. Kontaktujte prosím knihovnu pro správné nastavení.",
                                Texts.ofNative(requestHostAndPort)));
                List<Alert> alerts = List.of(alert);
                return Optional.of(alerts);
            }
        };
    }

    @Bean
    public WebResolver<List<Alert>> supportedBrowsersCheckingAlertWebResolver() {
        return request -> {
            final String userAgent = request.getHeader(HttpHeaders.USER_AGENT);
            // A missing User-Agent header counts as unsupported. find() accepts a match anywhere
            // in the header rather than requiring the whole string to match.
            final boolean matches = userAgent != null && UserAgentConstants.SUPPORTED_BROWSERS_REGEX.matcher(userAgent).find();
            if (!matches) {
                // The text is message-coded, so its wording comes from localization resolved
                // later.
                final Alert alert = SimpleAlert.ofDanger(Texts.ofMessageCoded("commons.YouAreUsingUnsupportedBrowserMessage"));
                List<Alert> alerts = List.of(alert);
                return Optional.of(alerts);
            } else {
                return Optional.empty();
            }
        };
    }

    @EventListener(ApplicationReadyEvent.class)
    public void registerAlerts() {
        // The adapter holds a method reference to getAll, so providers added below are still seen
        // whenever the resolver asks for alerts.
        alertsWebResolver.add(RequestIgnoringWebResolver.ofNonNullProvider(globalAlertsProvider::getAll));
        alertsWebResolver.add(registeredUrlAccessCheckingAlertWebResolver());
        alertsWebResolver.add(supportedBrowsersCheckingAlertWebResolver());
        globalAlertsProvider.withProvider(testingVersionCheckingAlerter());
        globalAlertsProvider.withProvider(licenceVersionCheckingAlerter());
        globalAlertsProvider.withProvider(serverUrlSetCheckingAlerter());
        globalAlertsProvider.withProvider(appserverHealthCheckingAlerter());
        globalAlertsProvider.withProvider(licenceServerUrlCheckingAlerter());
    }
}
