/*
 * Builds the per-request model a page template reads: who is signed in, which languages can be
 * picked, menus, alerts, query parameters, theme colours and feature flags. The byRequest factory
 * takes everything from the caller except three things it derives: one language-switch link per
 * enabled language, the current authentication (read from the holder), and the request's query
 * map. The fallback factory fills the same constructor with an anonymous user, an all-denying
 * security manager and fixed default colours. Getters that compute their result use the stored
 * security manager, authentication and the inherited locale and department to decide which
 * languages to offer and which one is current.
 */
package cz.sollania.portaro.view.domain;

import cz.sollania.portaro.alert.Alert;
import cz.sollania.portaro.auth.AuthenticationHolder;
import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.auth.current.AuthableUserResponse;
import cz.sollania.portaro.auth.current.CurrentAuth;
import cz.sollania.portaro.auth.current.CurrentAuthResponse;
import cz.sollania.portaro.commons.localization.Texts;
import cz.sollania.portaro.commons.localization.ViewTranslator;
import cz.sollania.portaro.commons.object.LabeledId;
import cz.sollania.portaro.commons.object.LabeledIdentified;
import cz.sollania.portaro.commons.util.ListUtil;
import cz.sollania.portaro.commons.util.StringUtil;
import cz.sollania.portaro.commons.util.UrlUtils;
import cz.sollania.portaro.commons.validation.nullablenotblank.NullableNotBlank;
import cz.sollania.portaro.commons.web.Link;
import cz.sollania.portaro.commons.web.StaticLink;
import cz.sollania.portaro.commons.web.UrlCreator;
import cz.sollania.portaro.conversation.ActionResponse;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.erp.data.dataview.ErpCustomDataViewPagesHolder;
import cz.sollania.portaro.core.application.PortaroVersion;
import cz.sollania.portaro.logging.Levelable;
import cz.sollania.portaro.logging.SimpleLogger;
import cz.sollania.portaro.security.SecurityManager;
import cz.sollania.portaro.security.StaticSecurityManager;
import cz.sollania.portaro.template.BasicTemplateDescriptor;
import cz.sollania.portaro.template.StaticTemplateRenderer;
import cz.sollania.portaro.user.NoConcreteUser;
import cz.sollania.portaro.user.RoleNamesResolver;
import cz.sollania.portaro.user.User;
import cz.sollania.portaro.user.sec.SecurityActions;
import cz.sollania.portaro.view.domain.menu.MenuItem;
import cz.sollania.portaro.view.domain.menu.response.MenuItemResponse;
import cz.sollania.portaro.web.page.LocalizableView;

import jakarta.servlet.http.HttpServletRequest;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.stream.Collectors;

import lombok.Getter;
import lombok.NonNull;

/**
 * Extends LocalizableView, which keeps the locale, department and translator; getLocale and
 * getCurrentDepartment used below come from there.
 */
public class CurrentPage extends LocalizableView {

    /**
     * Kept only for permission checks and custom-file rendering; it has no Lombok getter, and the
     * public getCurrentAuth returns currentAuthResponse instead.
     */
    @NonNull
    private final UserAuthentication currentAuth;
    @NonNull
    private final CurrentAuthResponse currentAuthResponse;
    /**
     * Languages configured as selectable; getAvailableLanguages copies this list before adding
     * anything, so it is never modified.
     */
    @NonNull
    private final List<? extends LabeledIdentified<String>> enabledLanguages;
    @NonNull
    @Getter
    private final List<MenuItem> menuItems;
    @NonNull
    @Getter
    private final LoginView loginView;
    @NonNull
    @Getter
    private final PortaroVersion portaroVersion;
    @NonNull
    @Getter
    private final String serverUrl;
    /**
     * Read through getContextPath; fallback sets it to an empty string.
     */
    @NonNull
    private final String publicContextPath;
    /**
     * Consulted in getAvailableLanguages to decide whether the localization pseudo-language is
     * offered; fallback uses an all-denying manager.
     */
    @NonNull
    private final SecurityManager securityManager;
    @NonNull
    @Getter
    private final List<Alert> alerts;
    @NonNull
    @Getter
    private final Map<String, List<String>> queryParams;
    @Getter
    @NullableNotBlank
    private final String titlePrefix;
    @NonNull
    @Getter
    private final List<Link> alternativePageLanguageLinks;
    @NonNull
    @Getter
    private final Levelable frontendLoggerLevel;
    @NonNull
    @Getter
    private final Boolean cameraScannerEnabled;
    /**
     * Renders templates by directory, name and extension in renderCustomFile, together with the
     * stored auth, department and locale.
     */
    @NonNull
    private final StaticTemplateRenderer customFileTemplateRenderer;
    @NonNull
    @Getter
    private final Boolean globalSearchInputEnabled;
    @NonNull
    @Getter
    private final String headerBackgroundColor;
    @NonNull
    @Getter
    private final String headerTextColor;
    @NonNull
    @Getter
    private final String headerLinkColor;
    @NonNull
    @Getter
    private final String mainMenuBackgroundColor;
    @NonNull
    @Getter
    private final String mainMenuTextColor;
    /**
     * Unlike the other colours, the two main-menu highlight colours may be null, and fallback
     * passes null for both; when set they must not be blank.
     */
    @NullableNotBlank
    @Getter
    private final String mainMenuHighlightBackgroundColor;
    @NullableNotBlank
    @Getter
    private final String mainMenuHighlightTextColor;
    @NonNull
    @Getter
    private final String globalSearchButtonColor;
    @NonNull
    @Getter
    private final String tableHeaderAccentColor;
    @NonNull
    @Getter
    private final String themeName;
    @NonNull
    @Getter
    private final List<MenuItemResponse> mainMenu;
    @NonNull
    @Getter
    private final Boolean isSutorSutinLayout;
    @NonNull
    @Getter
    private final String selectedTabHighlightColor;
    @NonNull
    @Getter
    private final ErpCustomDataViewPagesHolder customDataViewPages;
    @NonNull
    @Getter
    private final Boolean homeDepartmentRedirectAfterLogin;

    private CurrentPage(
        @NonNull final Locale locale,
        @NonNull final ViewTranslator<Department> translator,
        @NonNull final UserAuthentication currentAuth,
        @NonNull final CurrentAuthResponse currentAuthResponse,
        @NonNull final List<? extends LabeledIdentified<String>> enabledLanguages,
        @NonNull final List<MenuItem> menuItems,
        @NonNull final LoginView loginView,
        @NonNull final PortaroVersion portaroVersion,
        @NonNull final String serverUrl,
        @NonNull final String publicContextPath,
        @NonNull final SecurityManager securityManager,
        @NonNull final Department currentDepartment,
        @NonNull final List<Alert> alerts,
        @NonNull final Map<String, List<String>> queryParams,
        @NullableNotBlank final String titlePrefix,
        @NonNull final List<Link> alternativePageLanguageLinks,
        @NonNull final Boolean cameraScannerEnabled,
        @NonNull final List<ActionResponse> dialogs,
        @NonNull final StaticTemplateRenderer customFileTemplateRenderer,
        @NonNull final Boolean globalSearchInputEnabled,
        @NonNull final String headerBackgroundColor,
        @NonNull final String headerTextColor,
        @NonNull final String headerLinkColor,
        @NonNull final String mainMenuBackgroundColor,
        @NonNull final String mainMenuTextColor,
        @NullableNotBlank final String mainMenuHighlightBackgroundColor,
        @NullableNotBlank final String mainMenuHighlightTextColor,
        @NonNull final String globalSearchButtonColor,
        @NonNull final String tableHeaderAccentColor,
        @NonNull final String themeName,
        @NonNull final List<MenuItemResponse> mainMenu,
        @NonNull final Boolean isSutorSutinLayout,
        @NonNull final String selectedTabHighlightColor,
        @NonNull final ErpCustomDataViewPagesHolder customDataViewPages,
        @NonNull final Boolean homeDepartmentRedirectAfterLogin
    ) {
        // Locale, department and translator must reach the superclass first, because the getters
        // below read them back from it.
        super(locale, currentDepartment, translator);

        // Dialogs are not stored in a field of this class; they are handed to the superclass,
        // which keeps them for the view.
        super.withDialogs(dialogs);
        this.currentAuth = currentAuth;
        this.currentAuthResponse = currentAuthResponse;
        this.enabledLanguages = enabledLanguages;
        this.menuItems = menuItems;
        this.loginView = loginView;
        this.portaroVersion = portaroVersion;
        this.serverUrl = serverUrl;
        this.publicContextPath = publicContextPath;
        this.securityManager = securityManager;
        this.alerts = alerts;
        this.queryParams = queryParams;
        this.titlePrefix = titlePrefix;
        this.alternativePageLanguageLinks = alternativePageLanguageLinks;
        this.cameraScannerEnabled = cameraScannerEnabled;
        // The frontend log level is not injected. It always comes from a logger named
        // "cz.sollania.portaro.frontend", so it can be tuned apart from the backend loggers.
        this.frontendLoggerLevel = new SimpleLogger("cz.sollania.portaro.frontend");
        this.customFileTemplateRenderer = customFileTemplateRenderer;
        this.globalSearchInputEnabled = globalSearchInputEnabled;
        this.headerBackgroundColor = headerBackgroundColor;
        this.headerTextColor = headerTextColor;
        this.headerLinkColor = headerLinkColor;
        this.mainMenuBackgroundColor = mainMenuBackgroundColor;
        this.mainMenuTextColor = mainMenuTextColor;
        this.mainMenuHighlightBackgroundColor = mainMenuHighlightBackgroundColor;
        this.mainMenuHighlightTextColor = mainMenuHighlightTextColor;
        this.globalSearchButtonColor = globalSearchButtonColor;
        this.tableHeaderAccentColor = tableHeaderAccentColor;
        this.themeName = themeName;
        this.mainMenu = mainMenu;
        this.isSutorSutinLayout = isSutorSutinLayout;
        this.selectedTabHighlightColor = selectedTabHighlightColor;
        this.customDataViewPages = customDataViewPages;
        this.homeDepartmentRedirectAfterLogin = homeDepartmentRedirectAfterLogin;
    }

    public static CurrentPage byRequest(
        final HttpServletRequest request,
        final String serverUrl,
        final String publicContextPath,
        final AuthenticationHolder authenticationHolder,
        @NonNull final CurrentAuthResponse currentAuthResponse,
        final List<? extends LabeledIdentified<String>> enabledLanguages,
        final List<MenuItem> menuItems,
        final LoginView loginView,
        final PortaroVersion portaroVersion,
        final Locale locale,
        final ViewTranslator<Department> translator,
        final SecurityManager securityManager,
        final Department currentDepartment,
        @NonNull final List<Alert> alerts,
        @NullableNotBlank final String titlePrefix,
        final Boolean cameraScannerEnabled,
        final List<ActionResponse> dialogs,
        final StaticTemplateRenderer customFileTemplateRenderer,
        final Boolean globalSearchInputEnabled,
        final String headerBackgroundColor,
        final String headerTextColor,
        final String headerLinkColor,
        final String mainMenuBackgroundColor,
        final String mainMenuTextColor,
        final @NullableNotBlank String mainMenuHighlightBackgroundColor,
        final @NullableNotBlank String mainMenuHighlightTextColor,
        final String globalSearchButtonColor,
        final String tableHeaderAccentColor,
        final String themeName,
        @NonNull final List<MenuItemResponse> mainMenu,
        @NonNull final Boolean isSutorSutin,
        @NonNull final String selectedTabHighlightColor,
        @NonNull final ErpCustomDataViewPagesHolder customDataViewPages,
        @NonNull final Boolean homeDepartmentRedirectAfterLogin
    ) {
        // One link per enabled language, including the one already active, each pointing at the
        // current request with its locale parameter set to that language's id. For example,
        // enabled "cs" and "en" yield two links to the same page, one with locale=cs and one with
        // locale=en. An empty language list yields an empty, unmodifiable list.
        final List<Link> alternativePageLanguageLinks = enabledLanguages.stream()
            .map(enabledLanguage -> {
                // The empty third argument passes no path of its own, so the link is built from
                // the request and serverUrl alone.
                final String url = UrlCreator.byRequest(request, serverUrl, "")
                    .setParameter("locale", enabledLanguage.getId())
                    .build();
                // The label is the language name in its own language (Texts.ofNative), so a user
                // can recognise it whatever the current locale is.
                return new StaticLink(url, Texts.ofNative(enabledLanguage.getId()));
            })
            .collect(Collectors.toUnmodifiableList());

        // The authentication is read once, at construction; later changes in the holder do not
        // affect this page object.
        final UserAuthentication currentAuth = authenticationHolder.getCurrentAuth();
        // Query parameters are parsed from the request here, rather than passed in by the caller,
        // and stored as a name-to-values map.
        return new CurrentPage(locale, translator, currentAuth, currentAuthResponse, enabledLanguages, menuItems, loginView, portaroVersion, serverUrl, publicContextPath, securityManager, currentDepartment, alerts, UrlUtils.getQueryParamsAsMap(request), titlePrefix, alternativePageLanguageLinks, cameraScannerEnabled, dialogs, customFileTemplateRenderer, globalSearchInputEnabled, headerBackgroundColor, headerTextColor, headerLinkColor, mainMenuBackgroundColor, mainMenuTextColor, mainMenuHighlightBackgroundColor, mainMenuHighlightTextColor, globalSearchButtonColor, tableHeaderAccentColor,themeName, mainMenu, isSutorSutin, selectedTabHighlightColor, customDataViewPages, homeDepartmentRedirectAfterLogin);
    }

    /**
     * Builds a usable page without a request or a login, using fixed values for everything the
     * caller does not supply.
     */
    public static CurrentPage fallback(PortaroVersion portaroVersion, Department ctx, Locale locale, ViewTranslator<Department> translator, StaticTemplateRenderer customFileTemplateRenderer) {
        // With every action denied, getAvailableLanguages here never adds the localization entry.
        final SecurityManager securityManager = StaticSecurityManager.allDenying();

        final User activeUser = NoConcreteUser.anonymousUser();
        // The anonymous user is wrapped with absolute authenticity, so the page does not treat it
        // as a partially verified login.
        final CurrentAuth currentAuth = CurrentAuth.createWithAbsoluteAuthenticity(activeUser);
        // The response mirrors the anonymous user's id, text, evided flag, resolved role names and
        // rid, in the shape byRequest callers supply directly.
        final AuthableUserResponse activeUserResponse = new AuthableUserResponse(
            currentAuth.getActiveUser().getId(),
            currentAuth.getActiveUser().getText(),
            currentAuth.getActiveUser().isEvided(),
            new RoleNamesResolver().resolveRoles(activeUser),
            currentAuth.getActiveUser().getRid()
        );
        // All list parts of the response are empty and the last value is null.
        final CurrentAuthResponse currentAuthResponse = new CurrentAuthResponse(currentAuth.isEvided(), activeUserResponse, currentAuth.getRole(), List.of(), List.of(), List.of(), null);
        // Empty languages, menus and alerts; serverUrl and context path are empty strings; every
        // LoginView flag is false; theme "light"; both main-menu highlight colours and the title
        // prefix are null.
        return new CurrentPage(locale, translator, currentAuth, currentAuthResponse, List.of(), List.of(), new LoginView(false, false,false,false,false, List.of()), portaroVersion, "", "", securityManager, ctx, List.of(), Collections.emptyMap(), null, List.of(), false, List.of(), customFileTemplateRenderer, false, "#FF5712", "#FFF", "#FFE6D6", "#FF5712", "#FFF", null, null, "#337AB7", "#FF5712", "light", List.of(), false, "#337ab7", new ErpCustomDataViewPagesHolder(List.of()), false);
    }

    @NonNull
    public CurrentAuthResponse getCurrentAuth() {
        // Returns the response object, not the UserAuthentication held in currentAuth.
        return this.currentAuthResponse;
    }

    @NonNull
    public List<? extends LabeledIdentified<String>> getAvailableLanguages() {
        // Copied into a new list so the optional extra entry never lands in enabledLanguages,
        // which may be shared.
        List<LabeledIdentified<String>> res = new ArrayList<>(enabledLanguages);
        // The check runs for the current user in the current department. On success the
        // pseudo-language "xx" is appended after the configured ones, labelled "[localization
        // mode]" with a Czech variant.
        if (securityManager.can(SecurityActions.LOCALIZATION_EDIT, this.currentAuth, getCurrentDepartment())) {
            res.add(new LabeledId<>("xx",
                Texts.ofStaticallyLocalized("[localization mode]")
                    .addCzech("[lokalizační režim]")
            ));
        }
        return res;
    }

    @NonNull
    public List<? extends LabeledIdentified<String>> getSwitchableLanguages() {
        // Keeps every available language that is not equal to the current one; getCurrentLanguage,
        // and with it getAvailableLanguages, is evaluated again for each element the filter tests.
        return getAvailableLanguages().stream().filter(lang -> !(lang.equals(getCurrentLanguage()))).toList();
    }

    @NonNull
    public LabeledIdentified<String> getCurrentLanguage() {
        // Matches by the locale's language code only. For example, a locale of cs_CZ looks up the
        // id "cs", and a locale of xx picks the localization pseudo-language when it is offered.
        return ListUtil.getById(getAvailableLanguages(), this.getLocale().getLanguage());
    }

    @NonNull
    public String getContextPath() {
        // Passes the stored public context path through StringUtil.notNullString, so callers get a
        // string back.
        return StringUtil.notNullString(this.publicContextPath);
    }

    @NonNull
    public String renderCustomFile(String directory, String filenameWithoutExtension, String extension) {
        // The same renderer call can give different output per user, department and locale,
        // because all three are passed along with the file descriptor.
        return this.customFileTemplateRenderer.render(
            new BasicTemplateDescriptor(directory, filenameWithoutExtension, extension),
            this.currentAuth,
            getCurrentDepartment(),
            getLocale()
        );
    }

    public boolean isForAdministrationOnly() {
        // Delegates to the login view, so it reflects the LoginView supplied at construction;
        // fallback's LoginView sets it to false.
        return this.loginView.isForAdministrationOnly();
    }

    /**
     * Delegates unchanged to StringUtil.escapeHtmlTags, letting code that holds only this page
     * object reach that static helper.
     */
    public String escapeHtmlTags(String input) {
        return StringUtil.escapeHtmlTags(input);
    }
}
