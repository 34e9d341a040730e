/*
 * Builds the per-request page model that the web views render, plus a fallback model for when no
 * request context can be used. The create method resolves the current authentication from the
 * request first, then uses it to gather dialogs, the authentication response and the menu items.
 * It combines these with alerts, the theme and many department-scoped settings, then passes
 * everything to CurrentPage.byRequest. The class keeps no mutable state of its own: each call asks
 * every injected provider again for the given department. createFallback skips the request, the
 * authentication and the menu, and uses only the version, the renderer and the translation
 * dependencies.
 */
package cz.sollania.portaro.view.web.page;

import cz.sollania.portaro.alert.Alert;
import cz.sollania.portaro.app.CatalogConstants;
import cz.sollania.portaro.auth.AuthenticationHolder;
import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.auth.context.AuthenticatedContextualProvider;
import cz.sollania.portaro.auth.current.CurrentAuthResponse;
import cz.sollania.portaro.auth.current.CurrentAuthWebResolver;
import cz.sollania.portaro.commons.contextual.ContextualBiFunction;
import cz.sollania.portaro.commons.contextual.ContextualProvider;
import cz.sollania.portaro.commons.localization.TranslationResolver;
import cz.sollania.portaro.commons.localization.Translator;
import cz.sollania.portaro.commons.localization.ViewTranslator;
import cz.sollania.portaro.commons.object.LabeledIdentified;
import cz.sollania.portaro.commons.object.Provider;
import cz.sollania.portaro.commons.util.StringUtil;
import cz.sollania.portaro.commons.validation.nullablenotblank.NullableNotBlank;
import cz.sollania.portaro.commons.web.WebResolver;
import cz.sollania.portaro.conversation.ActionResponse;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.erp.data.dataview.ErpCustomDataViewPagesHolder;
import cz.sollania.portaro.core.application.PortaroVersion;
import cz.sollania.portaro.template.StaticTemplateRenderer;
import cz.sollania.portaro.user.User;
import cz.sollania.portaro.user.UserByBasicUserLoader;
import cz.sollania.portaro.user.relation.RepresentableUserLoader;
import cz.sollania.portaro.view.domain.CurrentPage;
import cz.sollania.portaro.view.domain.LoginView;
import cz.sollania.portaro.view.domain.menu.MenuItem;
import cz.sollania.portaro.view.domain.menu.response.MenuItemResponse;
import cz.sollania.portaro.view.domain.menu.response.MenuResponseGenerator;
import cz.sollania.portaro.web.page.CurrentPageDialogsResolver;
import cz.sollania.portaro.web.page.CurrentPageFactory;

import jakarta.servlet.http.HttpServletRequest;

import java.util.List;
import java.util.Locale;
import java.util.Objects;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.core.convert.converter.Converter;

/**
 * All dependencies are final, and Lombok generates the constructor from them, so each one must be
 * non-null when the class is built.
 */
@RequiredArgsConstructor
public class DefaultCurrentPageFactory implements CurrentPageFactory<CurrentPage> {

    @NonNull
    private final PortaroVersion portaroVersion;
    @NonNull
    private final ContextualProvider<Department, @NullableNotBlank String> serverUrlProvider;
    /**
     * Read twice per request: once wrapped by StringUtil.notNullString for the menu generator, and
     * once as-is for CurrentPage.
     */
    @NonNull
    private final Provider<@NonNull String> publicContextPath;
    @NonNull
    private final AuthenticationHolder authenticationHolder;
    @NonNull
    private final cz.sollania.portaro.security.SecurityManager securityManager;
    @NonNull
    private final Converter<UserAuthentication, CurrentAuthResponse> currentAuthToResponseConverter;
    @NonNull
    private final ContextualProvider<Department, LoginView> loginViewDepartmentedProvider;
    @NonNull
    private final AuthenticatedContextualProvider<Department, List<MenuItem>> menuItemsAuthenticatedContextualProvider;
    @NonNull
    private final Translator<Department> translator;
    @NonNull
    private final TranslationResolver<Department> translationResolver;
    @NonNull
    private final ContextualProvider<Department, ? extends List<? extends LabeledIdentified<String>>> enabledLanguagesProvider;
    @NonNull
    private final WebResolver<List<Alert>> alertWebResolver;
    @NonNull
    private final RepresentableUserLoader representableUserLoader;
    @NonNull
    private final ContextualProvider<Department, @NonNull Boolean> cameraScannerEnabledProvider;
    @NonNull
    private final CurrentAuthWebResolver currentAuthWebResolver;
    /**
     * Keys of menu items to hide for the department; they are applied inside
     * MenuResponseGenerator, not in this class.
     */
    @NonNull
    private final ContextualProvider<Department, List<String>> forbiddenMenuItems;
    @NonNull
    private final StaticTemplateRenderer customFileTemplateRenderer;
    @NonNull
    private final CurrentPageDialogsResolver currentPageDialogsResolver;

    @NonNull
    private final ContextualProvider<Department, @NonNull Boolean> globalSearchInputEnabledProvider;
    @NonNull
    private final ContextualProvider<Department, @NonNull String> headerBackgroundColorProvider;
    @NonNull
    private final ContextualProvider<Department, @NonNull String> headerTextColorProvider;
    @NonNull
    private final ContextualProvider<Department, @NonNull String> headerLinkColorProvider;
    @NonNull
    private final ContextualProvider<Department, @NonNull String> mainMenuBackgroundColorProvider;
    @NonNull
    private final ContextualProvider<Department, @NonNull String> mainMenuTextColorProvider;
    /**
     * Unlike most color providers here, the two highlight colors are typed as nullable-not-blank,
     * so CurrentPage may receive null for them.
     */
    @NonNull
    private final ContextualProvider<Department, @NullableNotBlank String> mainMenuHighlightBackgroundColorProvider;
    @NonNull
    private final ContextualProvider<Department, @NullableNotBlank String> mainMenuHighlightTextColorProvider;
    @NonNull
    private final ContextualProvider<Department, @NonNull String> globalSearchButtonColorProvider;
    @NonNull
    private final ContextualProvider<Department, @NonNull String> tableHeaderAccentColorProvider;
    @NonNull
    private final ContextualProvider<Department, @NonNull String> selectedTabHighlightColor;
    /**
     * Resolution may yield nothing; create then uses "light".
     */
    @NonNull
    private final WebResolver<String> themeResolver;
    @NonNull
    private final ContextualProvider<Department, @NonNull Boolean> sutorSutinEnabledProvider;
    /**
     * Passed to the menu generator, which can use it to show how many actions need the user's
     * attention for a user, an authentication and a department.
     */
    @NonNull
    private final ContextualBiFunction<User, UserAuthentication, Department, Integer> numberOfUserAttentionRequiringActionsProvider;
    @NonNull
    private final UserByBasicUserLoader userLoader;
    @NonNull
    private final ContextualProvider<Department, @NonNull ErpCustomDataViewPagesHolder> erpCustomDataViewPagesHolderContextualProvider;
    @NonNull
    private final ContextualProvider<Department, @NonNull Boolean> homeDepartmentRedirectAfterLoginContextualProvider;

    /**
     * The three parameters are the department context, the display locale and the servlet request.
     * Every department-scoped value is fetched from its provider on each call, so a change in
     * configuration shows up on the next page build.
     */
    @Override
    public CurrentPage create(Department ctx, Locale locale, HttpServletRequest request) {
        // Resolved before anything else because the dialogs, the authentication response, the menu
        // items and the menu generation all take this same authentication object.
        UserAuthentication currentAuth = currentAuthWebResolver.resolve(request);

        List<ActionResponse> dialogs = currentPageDialogsResolver.resolve(request, currentAuth, ctx);

        // Spring's Converter contract allows a null result; requireNonNull turns that case into an
        // immediate NullPointerException instead of a page with no authentication data.
        CurrentAuthResponse currentAuthResponse = Objects.requireNonNull(currentAuthToResponseConverter.convert(currentAuth));

        List<Alert> alerts = alertWebResolver.resolve(request);

        // The severity match is exact and case-sensitive. With alerts of severity INFO and DANGER
        // the prefix becomes "! ", while an empty list or only INFO alerts gives null, which means
        // no prefix.
        @NullableNotBlank String titlePrefix = alerts.stream().anyMatch(it -> it.getSeverity().equals("DANGER")) ?
                "! " :
                null;

        // Falls back to "light" whenever the request yields no theme name.
        String themeName = themeResolver.tryResolve(request).orElse("light");

        // The menu item list depends on both the authentication and the department, so each user
        // can see a different set.
        List<MenuItem> menuItems = menuItemsAuthenticatedContextualProvider.getOn(currentAuth, ctx);
        // Fetched before the generator is built because the supplier lambda below captures it. The
        // supplier reports true only when the login view is not for administration only.
        LoginView loginView = loginViewDepartmentedProvider.getOn(ctx);
        // A new generator is built per request because its inputs (the context path, the forbidden
        // items and the login view) are all resolved for this request and department.
        MenuResponseGenerator menuResponseGenerator = new MenuResponseGenerator(
                StringUtil.notNullString(publicContextPath.get()),
                () -> !loginView.isForAdministrationOnly(),
                representableUserLoader,
                forbiddenMenuItems.getOn(ctx),
                numberOfUserAttentionRequiringActionsProvider
                , userLoader
        );
        // CurrentPage receives both the raw menuItems and this generated response list.
        List<MenuItemResponse> mainMenu = menuResponseGenerator.generateMenu(menuItems, currentAuth, ctx);

        // The long argument list is positional. When CurrentPage.byRequest changes, the arguments
        // here must keep the same order, especially the many adjacent String colors, where a swap
        // would still compile.
        return CurrentPage.byRequest(
                request,
                serverUrlProvider.getOn(ctx),
                publicContextPath.get(),
                authenticationHolder,
                currentAuthResponse,
                enabledLanguagesProvider.getOn(ctx),
                menuItems,
                loginView, portaroVersion,
                locale,
                new ViewTranslator(ctx, locale, translationResolver, translator),
                securityManager,
                ctx,
                alerts,
                titlePrefix,
                cameraScannerEnabledProvider.getOn(ctx),
                dialogs,
                customFileTemplateRenderer,
                globalSearchInputEnabledProvider.getOn(ctx),
                headerBackgroundColorProvider.getOn(ctx),
                headerTextColorProvider.getOn(ctx),
                headerLinkColorProvider.getOn(ctx),
                mainMenuBackgroundColorProvider.getOn(ctx),
                mainMenuTextColorProvider.getOn(ctx),
                mainMenuHighlightBackgroundColorProvider.getOn(ctx),
                mainMenuHighlightTextColorProvider.getOn(ctx),
                globalSearchButtonColorProvider.getOn(ctx),
                tableHeaderAccentColorProvider.getOn(ctx),
                themeName,
                mainMenu,
                sutorSutinEnabledProvider.getOn(ctx),
                selectedTabHighlightColor.getOn(ctx),
                erpCustomDataViewPagesHolderContextualProvider.getOn(ctx),
                homeDepartmentRedirectAfterLoginContextualProvider.getOn(ctx)
        );
    }

    /**
     * Used where no request or department is available. The translator is built on the same
     * Department.testingBuilding(0) and the default locale as the page itself, so translated texts
     * match the page's department and locale.
     */
    @Override
    public CurrentPage createFallback() {
        return CurrentPage.fallback(
                portaroVersion,
                Department.testingBuilding(0),
                CatalogConstants.DEFAULT_LOCALE,
                new ViewTranslator(
                        Department.testingBuilding(0),
                        CatalogConstants.DEFAULT_LOCALE,
                        translationResolver,
                        translator
                ),
                customFileTemplateRenderer
        );
    }
}
