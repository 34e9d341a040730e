/*
 * Per-request view model that collects, for page templates, the signed-in user, language choices,
 * menu, permission checks, alerts, header and menu colours, and custom-file rendering behind plain
 * getters. Instances come only from two static factories. byRequest derives language-switch links
 * and query parameters from the live HTTP request, while fallback needs no request and fills in an
 * anonymous user, a denying security manager and empty defaults. Locale, department and translator
 * go to the LocalizableView superclass, and several methods combine them with the stored
 * authentication and security manager to answer permission questions. The language lists are
 * rebuilt on every call, so getCurrentLanguage and getSwitchableLanguages each repeat the security
 * check.
 */
package cz.sollania.portaro.view.domain;

import cz.sollania.portaro.alert.Alert;
import cz.sollania.portaro.alert.AlertProvider;
import cz.sollania.portaro.alert.StaticListAlertProvider;
import cz.sollania.portaro.app.CatalogConstants;
import cz.sollania.portaro.auth.AuthenticationHolder;
import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.auth.current.CurrentAuth;
import cz.sollania.portaro.auth.current.CurrentAuthDto;
import cz.sollania.portaro.commons.localization.Texts;
import cz.sollania.portaro.commons.localization.Translator;
import cz.sollania.portaro.commons.object.LabeledId;
import cz.sollania.portaro.commons.object.LabeledIdentified;
import cz.sollania.portaro.commons.object.Provider;
import cz.sollania.portaro.commons.object.StaticProvider;
import cz.sollania.portaro.commons.util.ListUtil;
import cz.sollania.portaro.commons.util.StringUtil;
import cz.sollania.portaro.commons.util.UrlUtils;
import cz.sollania.portaro.commons.web.Link;
import cz.sollania.portaro.commons.web.StaticLink;
import cz.sollania.portaro.commons.web.UrlCreator;
import cz.sollania.portaro.conversation.ActionResponse;
import cz.sollania.portaro.core.application.PortaroVersion;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.logging.Levelable;
import cz.sollania.portaro.logging.SimpleLogger;
import cz.sollania.portaro.security.SecurityManager;
import cz.sollania.portaro.security.StaticSecurityManager;
import cz.sollania.portaro.template.BasicTemplateDescriptor;
import cz.sollania.portaro.template.StaticTemplateRenderer;
import cz.sollania.portaro.user.relation.RepresentableUserLoader;
import cz.sollania.portaro.user.sec.SecurityActions;
import cz.sollania.portaro.view.domain.menu.MenuItem;
import cz.sollania.portaro.view.domain.menu.response.MenuItemResponse;
import cz.sollania.portaro.view.domain.menu.response.MenuResponseGenerator;
import cz.sollania.portaro.web.page.LocalizableView;

import jakarta.servlet.http.HttpServletRequest;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.stream.Collectors;

import lombok.NonNull;

public class CurrentPage extends LocalizableView {

    /**
     * The raw authentication is kept for permission checks, menu generation and template
     * rendering; templates get the DTO instead through getCurrentAuth.
     */
    @NonNull private final UserAuthentication currentAuth;
    @NonNull private final CurrentAuthDto currentAuthDto;
    /**
     * Base language list; getAvailableLanguages may append a pseudo-language to a copy of it,
     * while getAlternativePageLanguages returns it untouched.
     */
    @NonNull private final List<? extends LabeledIdentified<String>> enabledLanguages;
    @NonNull private final List<MenuItem> menuItems;
    @NonNull private final LoginView loginView;
    @NonNull private final PortaroVersion portaroVersion;
    /**
     * Base for the absolute language-switch links built in byRequest; fallback sets it to an empty
     * string.
     */
    @NonNull private final String serverUrl;
    @NonNull private final String publicContextPath;
    @NonNull private final SecurityManager securityManager;
    @NonNull private final AlertProvider alertProvider;
    @NonNull private final Map<String, List<String>> queryParams;
    /**
     * Evaluated on each getTitlePrefix call rather than once at construction, so the prefix
     * reflects the provider's current value.
     */
    @NonNull private final Provider<String> titlePrefixProvider;
    @NonNull private final List<Link> alternativePageLanguageLinks;
    /**
     * Not a constructor argument: the constructor always creates it as a SimpleLogger with a fixed
     * frontend logger name.
     */
    @NonNull private final Levelable frontendLoggerLevel;
    @NonNull private final RepresentableUserLoader representableUserLoader;

    @NonNull private final Boolean cameraScannerEnabled;
    /**
     * Handed to MenuResponseGenerator on every generateMenu call together with the menu items.
     */
    @NonNull private final List<String> forbiddenMenuItems;
    @NonNull private final StaticTemplateRenderer customFileTemplateRenderer;
    @NonNull private final Boolean globalSearchInputEnabled;
    @NonNull private final String headerBackgroundColor;
    @NonNull private final String headerTextColor;
    @NonNull private final String headerLinkColor;
    @NonNull private final String mainMenuBackgroundColor;
    @NonNull private final String mainMenuTextColor;

    private CurrentPage(
            @NonNull Locale locale, @NonNull Translator<Department> translator, @NonNull UserAuthentication currentAuth, @NonNull CurrentAuthDto currentAuthDto, @NonNull List<? extends LabeledIdentified<String>> enabledLanguages, @NonNull List<MenuItem> menuItems,
            @NonNull LoginView loginView, @NonNull PortaroVersion portaroVersion, @NonNull String serverUrl, @NonNull String publicContextPath,
            @NonNull SecurityManager securityManager, @NonNull Department currentDepartment, @NonNull AlertProvider alertProvider, @NonNull Map<String, List<String>> queryParams, @NonNull Provider<String> titlePrefixProvider, @NonNull List<Link> alternativePageLanguageLinks,
            @NonNull RepresentableUserLoader representableUserLoader, @NonNull Boolean cameraScannerEnabled, @NonNull List<ActionResponse> dialogs, @NonNull List<String> forbiddenMenuItems, @NonNull StaticTemplateRenderer customFileTemplateRenderer,
            @NonNull Boolean globalSearchInputEnabled, @NonNull String headerBackgroundColor, @NonNull String headerTextColor, @NonNull String headerLinkColor, @NonNull String mainMenuBackgroundColor, @NonNull String mainMenuTextColor
    ) {
        super(locale, currentDepartment, translator);
        // Dialogs go to the superclass, like locale, department and translator; they are not kept
        // in a field of this class.
        this.withDialogs(dialogs);
        this.currentAuth = currentAuth;
        this.currentAuthDto = currentAuthDto;
        this.enabledLanguages = enabledLanguages;
        this.menuItems = menuItems;
        this.loginView = loginView;
        this.portaroVersion = portaroVersion;
        this.serverUrl = serverUrl;
        this.publicContextPath = publicContextPath;
        this.securityManager = securityManager;
        this.alertProvider = alertProvider;
        this.queryParams = queryParams;
        this.titlePrefixProvider = titlePrefixProvider;
        this.alternativePageLanguageLinks = alternativePageLanguageLinks;
        this.representableUserLoader = representableUserLoader;
        this.cameraScannerEnabled = cameraScannerEnabled;
        this.forbiddenMenuItems = forbiddenMenuItems;
        this.frontendLoggerLevel = new SimpleLogger("cz.sollania.portaro.frontend");
        this.customFileTemplateRenderer = customFileTemplateRenderer;
        this.globalSearchInputEnabled = globalSearchInputEnabled;
        this.headerBackgroundColor = headerBackgroundColor;
        this.headerTextColor = headerTextColor;
        this.headerLinkColor = headerLinkColor;
        this.mainMenuBackgroundColor = mainMenuBackgroundColor;
        this.mainMenuTextColor = mainMenuTextColor;
    }

    public static CurrentPage byRequest(
            HttpServletRequest request, String serverUrl, String publicContextPath, final AuthenticationHolder authenticationHolder, @NonNull CurrentAuthDto currentAuthDto, final List<? extends LabeledIdentified<String>> enabledLanguages, final List<MenuItem> menuItems,
            LoginView loginView, PortaroVersion portaroVersion, final Locale locale, final Translator<Department> translator, final SecurityManager securityManager, final Department currentDepartment, final AlertProvider alertProvider,
            Provider<String> titlePrefixProvider,
            RepresentableUserLoader representableUserLoader, Boolean cameraScannerEnabled, List<ActionResponse> dialogs, List<String> forbiddenMenuItems,
            StaticTemplateRenderer customFileTemplateRenderer, Boolean globalSearchInputEnabled, String headerBackgroundColor, String headerTextColor, String headerLinkColor, String mainMenuBackgroundColor, String mainMenuTextColor
    ) {
        // Builds one link per enabled language, in list order: the current request URL is rebuilt
        // against serverUrl with the locale parameter set to the language id. For enabled
        // languages cs and en this yields two links, one with locale=cs and one with locale=en,
        // labelled with the native text of each id.
        final List<Link> alternativePageLanguageLinks = enabledLanguages.stream()
                .map(enabledLanguage -> {
                    final String url = UrlCreator.byRequest(request, serverUrl, "")
                            .setParameter("locale", enabledLanguage.getId())
                            .build();
                    // The cast makes the stream collect a List<Link> rather than a
                    // List<StaticLink>, matching the field type.
                    return (Link) new StaticLink(url, Texts.ofNative(enabledLanguage.getId()));
                })
                .collect(Collectors.toList());

        // The page keeps the authentication returned at this moment and never consults the holder
        // again.
        final UserAuthentication currentAuth = authenticationHolder.getCurrentAuth();
        return new CurrentPage(
                locale,
                translator,
                currentAuth,
                currentAuthDto,
                enabledLanguages,
                menuItems,
                loginView,
                portaroVersion,
                serverUrl,
                publicContextPath,
                securityManager,
                currentDepartment,
                alertProvider,
                UrlUtils.getQueryParamsAsMap(request),
                titlePrefixProvider,
                alternativePageLanguageLinks,
                representableUserLoader,
                cameraScannerEnabled,
                dialogs,
                forbiddenMenuItems,
                customFileTemplateRenderer,
                globalSearchInputEnabled,
                headerBackgroundColor,
                headerTextColor,
                headerLinkColor,
                mainMenuBackgroundColor,
                mainMenuTextColor
        );
    }

    /**
     * Needs no request, holder or configuration: it uses the default locale, an anonymous user,
     * StaticSecurityManager.allDenying(), and empty strings, lists and maps everywhere else. The
     * lists are immutable List.of() instances, which is why getAvailableLanguages copies before
     * adding.
     */
    public static CurrentPage fallback(
            PortaroVersion portaroVersion, Department currentDepartment, Translator<Department> translator, StaticTemplateRenderer customFileTemplateRenderer
    ) {
        final SecurityManager securityManager = StaticSecurityManager.allDenying();
        final UserAuthentication currentAuth = CurrentAuth.createAsAnonymous();

        return new CurrentPage(
                CatalogConstants.DEFAULT_LOCALE,
                translator,
                currentAuth,
                new CurrentAuthDto(currentAuth.isEvided(), currentAuth.getActiveUser(), currentAuth.getRole(), List.of()),
                List.of(),
                List.of(),
                new LoginView(false, false, false, List.of(), false),
                portaroVersion,
                "",
                "",
                securityManager,
                currentDepartment,
                new StaticListAlertProvider(),
                Collections.emptyMap(),
                StaticProvider.of(""),
                List.of(),
                user -> List.of(),
                false,
                List.of(),
                List.of(),
                customFileTemplateRenderer,
                false,
                "",
                "",
                "",
                "",
                ""
        );
    }

    /**
     * Returns the DTO form of the authentication, not the UserAuthentication used internally for
     * checks and rendering.
     */
    @NonNull
    public CurrentAuthDto getCurrentAuth() {
        return this.currentAuthDto;
    }

    @NonNull
    public String getTitlePrefix() {
        return this.titlePrefixProvider.get();
    }

    @NonNull
    public List<? extends LabeledIdentified<String>> getAvailableLanguages() {
        // Copies first because enabledLanguages may be immutable, as in fallback where add on
        // List.of() would throw, and so that the appended entry never leaks into the stored list.
        final List<LabeledIdentified<String>> res = new ArrayList<>(this.enabledLanguages);
        // Only users allowed UTIL_SHOW in the current department get the extra "xx" entry with its
        // fixed native label; everyone else sees exactly the enabled languages.
        if (this.securityManager.can(SecurityActions.UTIL_SHOW, this.currentAuth, this.getCurrentDepartment())) {
            res.add(new LabeledId("xx", Texts.ofNative("[LOKALIZACE]")));
        }
        return res;
    }

    @NonNull
    public List<? extends LabeledIdentified<String>> getAlternativePageLanguages() {
        // Unlike getAvailableLanguages, this never includes the "xx" pseudo-language and runs no
        // security check.
        return this.enabledLanguages;
    }

    @NonNull
    public List<? extends LabeledIdentified<String>> getSwitchableLanguages() {
        // Drops the entry equal to the current language. Example: available [cs, en, xx] with
        // locale cs gives [en, xx]. getCurrentLanguage builds its own fresh list, so the "xx"
        // entry it returns is a new LabeledId, and excluding it depends on LabeledId.equals.
        return this.getAvailableLanguages().stream()
                .filter(lang -> !lang.equals(this.getCurrentLanguage()))
                .toList();
    }

    @NonNull
    public List<Link> getAlternativePageLanguageLinks() {
        return alternativePageLanguageLinks;
    }

    @NonNull
    public LabeledIdentified<String> getCurrentLanguage() {
        // Matches by the locale's language code: a locale of cs_CZ gives "cs", which is looked up
        // among the available languages, including "xx" when the user may see it.
        return ListUtil.getById(this.getAvailableLanguages(), this.getLocale().getLanguage());
    }

    @NonNull
    public LoginView getLoginView() {
        return this.loginView;
    }

    @NonNull
    public List<MenuItem> getMenuItems() {
        return this.menuItems;
    }

    @NonNull
    public PortaroVersion getPortaroVersion() {
        return this.portaroVersion;
    }

    @NonNull
    public String getContextPath() {
        // Passes the context path through StringUtil.notNullString before returning it;
        // generateMenu also reads it through this getter.
        return StringUtil.notNullString(this.publicContextPath);
    }

    @NonNull
    public String getServerUrl() {
        return this.serverUrl;
    }

    @NonNull
    public Map<String, List<String>> getQueryParams() {
        return this.queryParams;
    }

    @NonNull
    public String renderCustomFile(String directory, String filenameWithoutExtension, String extension) {
        // The template is located from the directory, base name and extension, and rendered with
        // the raw authentication, the current department and the locale rather than the DTO.
        return this.customFileTemplateRenderer.render(
                new BasicTemplateDescriptor(directory, filenameWithoutExtension, extension),
                currentAuth, getCurrentDepartment(), getLocale()
        );
    }

    public boolean can(String actionId, Object subject) {
        // Unlike the language check, this uses the overload that also takes a subject, so
        // templates can ask about a specific object with any action id.
        return this.securityManager.can(actionId, this.currentAuth, this.getCurrentDepartment(), subject);
    }

    @NonNull
    public List<Alert> getAlerts() {
        // Alerts are fetched from the provider on every call and are not stored on the page.
        return this.alertProvider.getAll();
    }

    @NonNull
    public List<MenuItemResponse> generateMenu() {
        // A new generator is created per call. The supplier reports true exactly when the login
        // view is not for administration only, and it is passed unevaluated for the generator to
        // call. Items listed in forbiddenMenuItems are given to the generator along with the full
        // menu.
        return new MenuResponseGenerator(getContextPath(), () -> !loginView.isForAdministrationOnly(), representableUserLoader, forbiddenMenuItems)
                .generateMenu(menuItems, currentAuth, getCurrentDepartment());
    }

    public boolean isForAdministrationOnly() {
        return this.loginView.isForAdministrationOnly();
    }

    public boolean isCameraScannerEnabled() {
        // Unboxes the stored Boolean; the constructor's null check guarantees it is set.
        return this.cameraScannerEnabled;
    }

    public boolean isGlobalSearchInputEnabled() {
        return this.globalSearchInputEnabled;
    }

    @NonNull
    public Levelable getFrontendLoggerLevel() {
        return this.frontendLoggerLevel;
    }

    /**
     * The five colour getters return the configured strings as given; fallback sets all of them to
     * empty strings.
     */
    @NonNull
    public String getHeaderBackgroundColor() {
        return headerBackgroundColor;
    }

    @NonNull
    public String getHeaderTextColor() {
        return headerTextColor;
    }

    @NonNull
    public String getHeaderLinkColor() {
        return headerLinkColor;
    }

    @NonNull
    public String getMainMenuBackgroundColor() {
        return mainMenuBackgroundColor;
    }

    @NonNull
    public String getMainMenuTextColor() {
        return mainMenuTextColor;
    }

}
