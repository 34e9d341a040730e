/*
 * Assembles the web page layer as Spring beans: page controllers, REST controllers, and
 * per-department providers for the login view, menu, languages and opening hours. Most settings
 * are read through settingLoader.getDepartmentedProvider(key), so each value is looked up for a
 * given Department when the provider is evaluated rather than when the bean is built. Bean methods
 * call one another (customFileTemplateRenderer, loginViewDepartmentedProvider, currentPageFactory
 * and others), and the largest of these, currentPageFactory, pulls together dozens of those
 * providers. Once the application is ready, that factory is set on the injected
 * modelAndPageViewFactory, which most of the controllers here also receive.
 */
package cz.sollania.portaro.config;

import cz.sollania.portaro.CoreConstants;
import cz.sollania.portaro.logging.ActionSaver;
import cz.sollania.portaro.alert.Alert;
import cz.sollania.portaro.auth.AuthenticationHolder;
import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.auth.context.AuthenticatedContextualProvider;
import cz.sollania.portaro.auth.credreg.CredentialsRegistrationSettings;
import cz.sollania.portaro.auth.current.CurrentAuthResponse;
import cz.sollania.portaro.auth.current.CurrentAuthWebResolver;
import cz.sollania.portaro.auth.view.AuthenticationSystemView;
import cz.sollania.portaro.commons.contextual.AndBooleanContextualProvider;
import cz.sollania.portaro.commons.contextual.ContextualBiFunction;
import cz.sollania.portaro.commons.contextual.ContextualProvider;
import cz.sollania.portaro.commons.contextual.TemporarilyCachedContextualProvider;
import cz.sollania.portaro.commons.io.FileDataStreamer;
import cz.sollania.portaro.commons.localization.Texts;
import cz.sollania.portaro.commons.localization.TranslationResolver;
import cz.sollania.portaro.commons.localization.Translator;
import cz.sollania.portaro.commons.object.LabeledId;
import cz.sollania.portaro.commons.object.Provider;
import cz.sollania.portaro.commons.object.StaticProvider;
import cz.sollania.portaro.commons.object.repo.ByIdLoadable;
import cz.sollania.portaro.commons.object.repo.Saver;
import cz.sollania.portaro.commons.util.ListUtil;
import cz.sollania.portaro.commons.validation.nullablenotblank.NullableNotBlank;
import cz.sollania.portaro.commons.web.CompositeListWebResolver;
import cz.sollania.portaro.commons.web.CookieValueWebResolver;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.department.DepartmentAccessor;
import cz.sollania.portaro.erp.ErpSettingsKeys;
import cz.sollania.portaro.file.FileAccessType;
import cz.sollania.portaro.file.custom.CustomFile;
import cz.sollania.portaro.file.custom.RootCustomDirectory;
import cz.sollania.portaro.file.custom.RootCustomDirectoryAccessor;
import cz.sollania.portaro.file.custom.RootCustomDirectoryAccessorNewDirCreatingDecorator;
import cz.sollania.portaro.file.directory.DirectoryLoader;
import cz.sollania.portaro.file.directory.ParentableDirectoryCreator;
import cz.sollania.portaro.intent.LabeledMappedAction;
import cz.sollania.portaro.licence.FeatureEnabledProvider;
import cz.sollania.portaro.licence.FeatureManager;
import cz.sollania.portaro.core.application.PortaroVersion;
import cz.sollania.portaro.loan.ill.IllSettingKeys;
import cz.sollania.portaro.opening.OpeningData;
import cz.sollania.portaro.opening.OpeningNoticeByStateGenerator;
import cz.sollania.portaro.opening.OpeningTimeRangesProviderByDayStringProviders;
import cz.sollania.portaro.record.RecordSettingKeys;
import cz.sollania.portaro.record.sec.CurrentAuthFondsLoader;
import cz.sollania.portaro.search.view.SearchFormFactory;
import cz.sollania.portaro.security.SecurityManager;
import cz.sollania.portaro.setting.CoreSettingKeys;
import cz.sollania.portaro.setting.SettingLoader;
import cz.sollania.portaro.template.CustomFileTemplateRenderer;
import cz.sollania.portaro.template.StaticTemplateRenderer;
import cz.sollania.portaro.template.TemplateEngine;
import cz.sollania.portaro.tx.TransactionTemplateFactory;
import cz.sollania.portaro.user.User;
import cz.sollania.portaro.user.UserByBasicUserLoader;
import cz.sollania.portaro.user.registration.RegistrationSettingKeys;
import cz.sollania.portaro.user.relation.RepresentableUserLoader;
import cz.sollania.portaro.view.domain.CurrentPage;
import cz.sollania.portaro.view.domain.LoginView;
import cz.sollania.portaro.view.domain.menu.CompositeMenuLoader;
import cz.sollania.portaro.view.domain.menu.MenuItem;
import cz.sollania.portaro.view.domain.menu.MenuItemEntity;
import cz.sollania.portaro.view.web.CatalogWebSettingsKeys;
import cz.sollania.portaro.view.web.DepartmentSelectorApiController;
import cz.sollania.portaro.view.web.OpensearchDescriptionFileController;
import cz.sollania.portaro.view.web.SetController;
import cz.sollania.portaro.view.web.currentdepartment.CurrentDepartmentSaver;
import cz.sollania.portaro.view.web.page.CustomFileController;
import cz.sollania.portaro.view.web.page.DefaultCurrentPageFactory;
import cz.sollania.portaro.view.web.page.ErrorsPageController;
import cz.sollania.portaro.view.web.page.IndexController;
import cz.sollania.portaro.view.web.page.MediaViewerPageController;
import cz.sollania.portaro.view.web.page.ViewsController;
import cz.sollania.portaro.view.web.rest.FormApiController;
import cz.sollania.portaro.view.web.rest.GuiComponentsApiController;
import cz.sollania.portaro.view.web.rest.OpeningCalendarApiController;
import cz.sollania.portaro.view.web.rest.custompages.CustomPagesApiController;
import cz.sollania.portaro.view.web.rest.user.CurrentAuthApiController;
import cz.sollania.portaro.view.web.rest.user.LoginViewApiController;
import cz.sollania.portaro.view.web.rest.user.UserAttentionRequiringActionsProvider;
import cz.sollania.portaro.web.page.AngularTemplateController;
import cz.sollania.portaro.web.page.CompositeCurrentPageDialogsResolver;
import cz.sollania.portaro.web.page.CurrentPageFactory;
import cz.sollania.portaro.web.page.SettableModelAndPageViewFactory;

import java.time.DayOfWeek;
import java.time.Duration;
import java.time.Instant;
import java.util.List;
import java.util.Locale;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.beans.factory.BeanFactory;
import org.springframework.boot.context.event.ApplicationReadyEvent;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.event.EventListener;
import org.springframework.core.convert.converter.Converter;
import org.springframework.web.servlet.LocaleResolver;

@Configuration
@RequiredArgsConstructor
public class WebPageConfig {

    /**
     * Passed as a Provider rather than a fixed String to IndexController, SetController and
     * DefaultCurrentPageFactory, so each of them reads the context path through the provider
     * instead of receiving a copied value.
     */
    @NonNull private final Provider<@NonNull String> publicContextPath;
    @NonNull private final FeatureManager featureManager;
    @NonNull private final PortaroVersion portaroVersion;
    @NonNull private final ActionSaver actionSaver;
    @NonNull private final Translator<Department> translator;
    @NonNull private final TranslationResolver<Department> translationResolver;
    @NonNull private final TemplateEngine templateEngine;
    @NonNull private final CodebookLoaderBuilderFactory codebookLoaderBuilderFactory;
    /**
     * This field and the next share the type CurrentAuthFondsLoader and differ only by name, so
     * renaming either may change which bean it receives. Both go only to CompositeMenuLoader, in
     * this order.
     */
    @NonNull private final CurrentAuthFondsLoader currentAuthShowableFondsLoader;
    @NonNull private final CurrentAuthFondsLoader currentAuthEditableFondsLoader;
    @NonNull private final DepartmentAccessor departmentAccessor;
    @NonNull private final SecurityManager securityManager;
    @NonNull private final SettingLoader settingLoader;
    /**
     * Per-department server URL handed only to DefaultCurrentPageFactory. The department selector
     * below does not use it and reads the SERVER_URL setting map directly instead.
     */
    @NonNull private final ContextualProvider<Department, @NullableNotBlank String> serverUrlProvider;
    @NonNull private final AuthenticationHolder authenticationHolder;
    @NonNull private final DirectoryLoader directoryLoader;
    @NonNull private final ContextualProvider<Department, List<AuthenticationSystemView>> authSystemViewsListDepartmentedProvider;
    @NonNull private final CurrentDepartmentSaver currentDepartmentSaver;
    @NonNull private final Provider<Department> rootDepartmentProvider;
    @NonNull private final Provider<@NonNull FileAccessType> defaultFileAccessTypeProvider;
    @NonNull private final LocaleResolver localeResolver;
    /**
     * Typed as BeanFactory and used only by CustomFileTemplateRenderer, which gets it together
     * with the template engine and translator.
     */
    @NonNull private final BeanFactory applicationContext;
    @NonNull private final ContextualProvider<Department, CredentialsRegistrationSettings> credentialsRegistrationSettingsDepartmentedProvider;
    @NonNull private final RootCustomDirectoryAccessor rootCustomDirectoryAccessor;
    @NonNull private final Saver<RootCustomDirectory, RootCustomDirectory> rootCustomDirectorySaver;
    @NonNull private final ByIdLoadable<CustomFile, String> hierarchyTraversingCustomFileLoader;
    /**
     * Used only by CustomFileController, which streams custom file content through it.
     */
    @NonNull private final FileDataStreamer cachedUnsecuredFileDataStreamer;
    @NonNull private final CompositeListWebResolver<Alert> alertsWebResolver;
    @NonNull private final Converter<UserAuthentication, CurrentAuthResponse> currentAuthToResponseConverter;
    @NonNull private final RepresentableUserLoader representableUserLoader;
    @NonNull private final CurrentAuthWebResolver currentAuthWebResolver;
    @NonNull private final CompositeCurrentPageDialogsResolver currentPageDialogsResolver;
    @NonNull private final SearchFormFactory searchFormFactory;
    /**
     * Shared by most page controllers here. It also receives currentPageFactory() after startup
     * through registerCurrentPageFactory, not through its constructor.
     */
    @NonNull private final SettableModelAndPageViewFactory modelAndPageViewFactory;
    @NonNull private final UserByBasicUserLoader userLoader;
    /**
     * Used only in viewsController(), where get() is called once while that bean is built, so the
     * decorator keeps a single template object.
     */
    @NonNull private final TransactionTemplateFactory defaultTransactionTemplateFactory;
    @NonNull private final ParentableDirectoryCreator parentableDirectoryCreator;

    @Bean
    public ContextualBiFunction<User, UserAuthentication, Department, List<LabeledMappedAction<?>>> userAttentionRequiringActionsProvider() {
        return new UserAttentionRequiringActionsProvider(securityManager);
    }

    @Bean
    public ContextualBiFunction<User, UserAuthentication, Department, Integer> numberOfUserAttentionRequiringActionsProvider() {
        // Composes the list provider with List::size, so a user with three pending actions yields
        // 3. Because this calls the bean method, it reuses the same provider bean instead of
        // creating a second one.
        return userAttentionRequiringActionsProvider().andThen(List::size);
    }

    @Bean
    public StaticTemplateRenderer customFileTemplateRenderer() {
        return new CustomFileTemplateRenderer(templateEngine, applicationContext, translator);
    }

    @Bean
    public IndexController indexController() {
        return new IndexController(publicContextPath, modelAndPageViewFactory, customFileTemplateRenderer());
    }

    @Bean
    public CustomPagesApiController customPagesApiController() {
        return new CustomPagesApiController(customFileTemplateRenderer());
    }

    @Bean
    public AngularTemplateController angularTemplateController() {
        return new AngularTemplateController(modelAndPageViewFactory);
    }

    @Bean
    public OpensearchDescriptionFileController opensearchDescriptionFileController() {
        return new OpensearchDescriptionFileController();
    }

    @Bean
    public CustomFileController customFileController() {
        // Loads custom files through the hierarchy-traversing loader and streams them with the
        // cached streamer. It uses the shared currentPageFactory() and the locale resolver for the
        // page around them.
        return new CustomFileController(hierarchyTraversingCustomFileLoader, cachedUnsecuredFileDataStreamer, currentPageFactory(), localeResolver);
    }

    @Bean
    public FormApiController formApiController() {
        return new FormApiController(searchFormFactory);
    }

    @Bean
    public ViewsController viewsController() {
        // The first constructor argument records actions. The next gates a feature by key, then
        // comes a decorated root custom directory accessor, and last the shared page view factory.
        return new ViewsController(
                actionSaver,
                new FeatureEnabledProvider(featureManager, "exemplar-search"),
                new RootCustomDirectoryAccessorNewDirCreatingDecorator(
                        rootCustomDirectoryAccessor,
                        rootCustomDirectorySaver,
                        defaultFileAccessTypeProvider,
                        parentableDirectoryCreator,
                        defaultTransactionTemplateFactory.get()
                ),
                modelAndPageViewFactory
        );
    }

    @Bean
    public MediaViewerPageController mediaViewerPageController() {
        return new MediaViewerPageController(directoryLoader, actionSaver, modelAndPageViewFactory);
    }

    @Bean
    public CurrentAuthApiController currentAuthApiController() {
        return new CurrentAuthApiController(currentAuthToResponseConverter);
    }

    @Bean
    public LoginViewApiController loginViewApiController() {
        return new LoginViewApiController(loginViewDepartmentedProvider());
    }

    @Bean
    public SetController setController() {
        return new SetController(publicContextPath, rootDepartmentProvider, currentDepartmentSaver, localeResolver);
    }

    @Bean
    public OpeningCalendarApiController openingCalendarApiController() {
        // Registers one department setting per weekday, all seven from Monday to Sunday. Each
        // day's opening string is then resolved for the department in question when getOn is
        // called.
        final var openingTimeRangesProvider = new OpeningTimeRangesProviderByDayStringProviders<Department>()
                .withDay(DayOfWeek.MONDAY, settingLoader.getDepartmentedProvider(SettingKeys.LIBRARY_OPENING_MONDAY))
                .withDay(DayOfWeek.TUESDAY, settingLoader.getDepartmentedProvider(SettingKeys.LIBRARY_OPENING_TUESDAY))
                .withDay(DayOfWeek.WEDNESDAY, settingLoader.getDepartmentedProvider(SettingKeys.LIBRARY_OPENING_WEDNESDAY))
                .withDay(DayOfWeek.THURSDAY, settingLoader.getDepartmentedProvider(SettingKeys.LIBRARY_OPENING_THURSDAY))
                .withDay(DayOfWeek.FRIDAY, settingLoader.getDepartmentedProvider(SettingKeys.LIBRARY_OPENING_FRIDAY))
                .withDay(DayOfWeek.SATURDAY, settingLoader.getDepartmentedProvider(SettingKeys.LIBRARY_OPENING_SATURDAY))
                .withDay(DayOfWeek.SUNDAY, settingLoader.getDepartmentedProvider(SettingKeys.LIBRARY_OPENING_SUNDAY));
        // The lambda builds a fresh OpeningData on every call, pairing the fixed Czech time zone
        // with that department's time ranges. A change to a day's setting is therefore picked up
        // on the next request.
        final ContextualProvider<Department, OpeningData> data =
                department -> new OpeningData(StaticProvider.of(CoreConstants.CZECH_TIME_ZONE_ID), openingTimeRangesProvider.getOn(department));
        // The time zone is passed a second time on its own, beside the one inside each
        // OpeningData, so both the data and the controller use the same fixed zone.
        return new OpeningCalendarApiController(
                data,
                StaticProvider.of(CoreConstants.CZECH_TIME_ZONE_ID),
                List.of(Texts.ofDefaulted(Texts.ofMessageCoded("library.opening.note"), Texts.ofEmpty())),
                new OpeningNoticeByStateGenerator(Instant::now)
        );
    }

    @Bean
    public AuthenticatedContextualProvider<Department, List<MenuItem>> menuItemsAuthenticatedContextualProvider() {
        // Builds a codebook loader over the JPA entity MenuItemEntity, ordered by its "order"
        // property and statically cached under the key "MenuItem", the simple class name.
        final var menuItemEntityLoader = codebookLoaderBuilderFactory.create()
                .providedByJpa(MenuItemEntity.class, "order")
                .staticCached(MenuItem.class.getSimpleName())
                .build();
        // Menu items are resolved per department and authentication from the loaded entities. The
        // security manager, the showable and editable fonds loaders and the two authority index
        // prefix settings feed this step.
        return new CompositeMenuLoader(
                securityManager,
                currentAuthShowableFondsLoader,
                currentAuthEditableFondsLoader,
                settingLoader.getDepartmentedProvider(RecordSettingKeys.AUTHORITY_INDEX_DEFAULT_PREFIX),
                settingLoader.getDepartmentedProvider(RecordSettingKeys.AUTHORITY_INDEX_PREFIXES_BY_FONDS),
                menuItemEntityLoader
        );
    }

    @Bean
    public ContextualProvider<Department, List<String>> forbiddenMenuItems() {
        // A per-department list of strings, passed to DefaultCurrentPageFactory next to the menu
        // items provider.
        return settingLoader.getDepartmentedProvider(SettingKeys.FORBIDDEN_MENU_ITEMS);
    }

    @Bean
    public ContextualProvider<Department, LoginView> loginViewDepartmentedProvider() {
        // Each getOn(department) call fetches the setting providers again and evaluates them all,
        // so the LoginView always reflects current settings. The argument order must match the
        // LoginView constructor.
        return department -> new LoginView(
                settingLoader.getDepartmentedProvider(SettingKeys.FULL_REGISTRATION_ENABLED).getOn(department),
                settingLoader.getDepartmentedProvider(RegistrationSettingKeys.EXTERNAL_FULL_REGISTRATION_ENABLED).getOn(department),
                credentialsRegistrationSettingsDepartmentedProvider.getOn(department).isEnabled(),
                settingLoader.getDepartmentedProvider(SettingKeys.FORGOTTEN_CREDENTIALS_ENABLED).getOn(department),
                AndBooleanContextualProvider.of(
                        settingLoader.getDepartmentedProvider(IllSettingKeys.MVS_ACTIVE_ENABLED),
                        settingLoader.getDepartmentedProvider(IllSettingKeys.PROVIDERS_REGISTRATION_ENABLED)
                ).getOn(department),
                authSystemViewsListDepartmentedProvider.getOn(department)
        );
    }

    @Bean
    public ContextualProvider<Department, List<LabeledId<String>>> enabledLanguagesProvider() {
        // The fixed list of ten languages the page can offer, each keyed by its locale's language
        // code and labelled in its own language through Texts.ofNative.
        final List<LabeledId<String>> allLanguages = List.of(
                new LabeledId<>(CoreConstants.Locales.CS.getLanguage(), Texts.ofNative("Česky")),
                new LabeledId<>(CoreConstants.Locales.SK.getLanguage(), Texts.ofNative("Slovensky")),
                new LabeledId<>(CoreConstants.Locales.EN.getLanguage(), Texts.ofNative("English")),
                new LabeledId<>(CoreConstants.Locales.DE.getLanguage(), Texts.ofNative("Deutsch")),
                new LabeledId<>(CoreConstants.Locales.FR.getLanguage(), Texts.ofNative("Français")),
                new LabeledId<>(CoreConstants.Locales.ES.getLanguage(), Texts.ofNative("Español")),
                new LabeledId<>(CoreConstants.Locales.IT.getLanguage(), Texts.ofNative("Italiano")),
                new LabeledId<>(CoreConstants.Locales.HU.getLanguage(), Texts.ofNative("Magyar")),
                new LabeledId<>(CoreConstants.Locales.PL.getLanguage(), Texts.ofNative("Polskie")),
                new LabeledId<>(CoreConstants.Locales.BG.getLanguage(), Texts.ofNative("Български"))
        );
        // Starts from the department's ENABLED_LOCALES setting and maps it to the matching subset
        // of allLanguages with andThen.
        final ContextualProvider<Department, List<LabeledId<String>>> enabledLocalesProvider = settingLoader.getDepartmentedProvider(SettingKeys.ENABLED_LOCALES)
                .andThen(enabledLocales -> {
                    // Only language codes are compared. For example, enabled locales cs_CZ and
                    // en_GB become ["cs", "en"], which are then matched against the codes in
                    // allLanguages.
                    final List<String> enabledLanguages = ListUtil.convert(enabledLocales, Locale::getLanguage);
                    return ListUtil.filterAndSortByRule(allLanguages, enabledLanguages);
                });
        // The result is wrapped with a 10-second duration in TemporarilyCachedContextualProvider,
        // so the language list is not recomputed from settings on every call.
        return new TemporarilyCachedContextualProvider<>(enabledLocalesProvider, Duration.ofSeconds(10));
    }

    @Bean
    public CurrentPageFactory<CurrentPage> currentPageFactory() {
        // Every argument is positional, so the order must match the DefaultCurrentPageFactory
        // constructor exactly. The many colour settings, in particular, share a type, and swapping
        // two of them would still compile.
        return new DefaultCurrentPageFactory(
                portaroVersion,
                serverUrlProvider,
                publicContextPath,
                authenticationHolder,
                securityManager,
                currentAuthToResponseConverter,
                loginViewDepartmentedProvider(),
                menuItemsAuthenticatedContextualProvider(),
                translator,
                translationResolver,
                enabledLanguagesProvider(),
                alertsWebResolver,
                representableUserLoader,
                settingLoader.getDepartmentedProvider(SettingKeys.CAMERA_SCANNER_ENABLED),
                currentAuthWebResolver,
                forbiddenMenuItems(),
                customFileTemplateRenderer(),
                currentPageDialogsResolver,
                settingLoader.getDepartmentedProvider(SettingKeys.GLOBAL_SEARCH_INPUT_ENABLED),
                settingLoader.getDepartmentedProvider(CatalogWebSettingsKeys.HEADER_BACKGROUND_COLOR),
                settingLoader.getDepartmentedProvider(CatalogWebSettingsKeys.HEADER_TEXT_COLOR),
                settingLoader.getDepartmentedProvider(CatalogWebSettingsKeys.HEADER_LINK_COLOR),
                settingLoader.getDepartmentedProvider(CatalogWebSettingsKeys.MAIN_MENU_BACKGROUND_COLOR),
                settingLoader.getDepartmentedProvider(CatalogWebSettingsKeys.MAIN_MENU_TEXT_COLOR),
                settingLoader.getDepartmentedProvider(CatalogWebSettingsKeys.MAIN_MENU_HIGHLIGHT_BACKGROUND_COLOR),
                settingLoader.getDepartmentedProvider(CatalogWebSettingsKeys.MAIN_MENU_HIGHLIGHT_TEXT_COLOR),
                settingLoader.getDepartmentedProvider(CatalogWebSettingsKeys.GLOBAL_SEARCH_BUTTON_COLOR),
                settingLoader.getDepartmentedProvider(CatalogWebSettingsKeys.TABLE_HEADER_ACCENT_COLOR),
                settingLoader.getDepartmentedProvider(CatalogWebSettingsKeys.SELECTED_TAB_HIGHLIGHT_COLOR),
                new CookieValueWebResolver("portaroTheme"),
                settingLoader.getDepartmentedProvider(CatalogWebSettingsKeys.SUTOR_SUTIN_LAYOUT_ENABLED),
                numberOfUserAttentionRequiringActionsProvider(),
                userLoader,
                settingLoader.getDepartmentedProvider(ErpSettingsKeys.ERP_CUSTOM_DATA_VIEW_PAGES),
                settingLoader.getDepartmentedProvider(CoreSettingKeys.HOME_DEPARTMENT_REDIRECT_AFTER_LOGIN)
        );
    }

    @Bean
    public ErrorsPageController errorsPageController() {
        return new ErrorsPageController(translator, modelAndPageViewFactory);
    }

    @Bean
    public DepartmentSelectorApiController departmentSelectorApiController() {
        // Uses the server URL of every department as a map, read on each request, so the selector
        // can link to each department's own address.
        return new DepartmentSelectorApiController(() -> settingLoader.getContextToValueMap(CoreSettingKeys.SERVER_URL), departmentAccessor);
    }

    @Bean
    public GuiComponentsApiController guiComponentsApiController() {
        return new GuiComponentsApiController(settingLoader.getDepartmentedProvider(CatalogWebSettingsKeys.SUB_SEARCH_LINKS));
    }

    /**
     * Runs once Spring publishes ApplicationReadyEvent. modelAndPageViewFactory is injected into
     * this class, so the current page factory is set on it here by setter rather than in its
     * constructor. currentPageFactory() returns the same singleton that CustomFileController was
     * given.
     */
    @EventListener(ApplicationReadyEvent.class)
    public void registerCurrentPageFactory() {
        modelAndPageViewFactory.setCurrentPageFactory(currentPageFactory());
    }

}
