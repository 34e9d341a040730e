/*
 * Spring configuration that wires account pairing: it builds the pairing API and page controllers,
 * a provider-to-merger map handed to the API controller, and a resolver that decides whether a
 * user may be paired automatically by email. The reader categories excluded from email auto
 * pairing are read per department from settings and turned into loaded category objects. Once the
 * application is ready, it registers the permission for pairing with an authenticated internal
 * user and a string-id converter for pairing providers.
 */
package cz.sollania.portaro.auth.token;

import cz.sollania.portaro.auth.AuthPairingProvider;
import cz.sollania.portaro.auth.AuthenticationHolder;
import cz.sollania.portaro.auth.pairing.PairingApiController;
import cz.sollania.portaro.auth.pairing.PairingAuthSecurityActions;
import cz.sollania.portaro.auth.pairing.PairingPageController;
import cz.sollania.portaro.auth.pairing.PairingSettingKeys;
import cz.sollania.portaro.auth.pairing.SourceOfDataFromPairingProviderResolver;
import cz.sollania.portaro.auth.pairing.UserEligibleForEmailAutoPairingResolver;
import cz.sollania.portaro.commons.contextual.ContextualProvider;
import cz.sollania.portaro.commons.object.repo.AllByIdsLoadableByIdLoaderAdapter;
import cz.sollania.portaro.commons.object.repo.ByIdLoadable;
import cz.sollania.portaro.config.ConverterRegisterer;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.search.MapBackedParams;
import cz.sollania.portaro.search.ParameterizedSearchLoader;
import cz.sollania.portaro.security.PermissionFactory;
import cz.sollania.portaro.security.PermissionRegistry;
import cz.sollania.portaro.security.PermissionResolver;
import cz.sollania.portaro.setting.SettingLoader;
import cz.sollania.portaro.user.User;
import cz.sollania.portaro.user.merge.UserMerger;
import cz.sollania.portaro.user.role.reader.ReaderCategory;
import cz.sollania.portaro.web.page.ModelAndPageViewFactory;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.boot.context.event.ApplicationReadyEvent;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.event.EventListener;

@Configuration
@RequiredArgsConstructor
public class PairingAuthConfig {

    @NonNull
    private final AuthenticationHolder authenticationHolder;

    @NonNull
    private final PermissionRegistry permissionRegistry;

    @NonNull
    private final PermissionFactory permissionFactory;

    @NonNull
    private final ConverterRegisterer converterRegisterer;

    @NonNull
    private final SettingLoader settingLoader;

    @NonNull
    private final ByIdLoadable<ReaderCategory, String> readerCategoryLoader;
    
    @NonNull
    private final ParameterizedSearchLoader<MapBackedParams, User> userSearchLoader;

    @NonNull
    private final ModelAndPageViewFactory modelAndPageViewFactory;

    @Bean
    public PairingApiController pairingApiController() {
        // These calls to other @Bean methods go through the Spring configuration proxy, so the
        // controller receives the same map and resolver instances that the context holds, not
        // fresh copies.
        return new PairingApiController(
                authenticationHolder,
                userMergerByAuthPairingProviderMap(),
                sourceOfDataFromPairingProviderResolver()
        );
    }

    @Bean
    public PairingPageController userPairingPageController() {
        return new PairingPageController(modelAndPageViewFactory);
    }

    @Bean
    public SourceOfDataFromPairingProviderResolver sourceOfDataFromPairingProviderResolver() {
        return new SourceOfDataFromPairingProviderResolver();
    }

    @Bean
    public Map<AuthPairingProvider, UserMerger<Department>> userMergerByAuthPairingProviderMap() {
        // The map starts empty here, so until entries are put into this bean, no provider has a
        // merger.
        return new HashMap<>();
    }

    @Bean
    public ContextualProvider<Department, @NonNull List<ReaderCategory>> readerCategoriesNotEligibleForEmailAutoPairing() {
        // The setting yields category ids for the given department; andThen passes them to an
        // adapter over readerCategoryLoader, whose getAllByIds turns them into ReaderCategory
        // objects, so two configured ids give a list of two categories.
        return settingLoader.getDepartmentedProvider(PairingSettingKeys.READER_CATEGORIES_NOT_ELIGIBLE_FOR_EMAIL_AUTO_PAIRING)
                .andThen(new AllByIdsLoadableByIdLoaderAdapter<>(readerCategoryLoader)::getAllByIds);
    }

    @Bean
    public UserEligibleForEmailAutoPairingResolver userEligibleForEmailAutoPairingResolver() {
        // The resolver gets the department-aware exclusion provider built above together with the
        // user search loader.
        return new UserEligibleForEmailAutoPairingResolver(readerCategoriesNotEligibleForEmailAutoPairing(), userSearchLoader);
    }

    /**
     * Runs after the context has fully started, so the registry and the converter registerer are
     * in place when these registrations happen.
     */
    @EventListener(ApplicationReadyEvent.class)
    public void registerPermissions() {
        // The and combinator wraps a single check, so access to this action depends only on the
        // factory's check requiring the ROLE_EXTERNALLY_AUTHENTICATED role.
        permissionRegistry.add(PairingAuthSecurityActions.PAIR_WITH_AUTHENTICATED_INTERNAL_USER,
                PermissionResolver.and(
                        permissionFactory.currentEvidedAuthenticActiveWithAllRoles("ROLE_EXTERNALLY_AUTHENTICATED")
                ));

        // Lets a string id be converted to an AuthPairingProvider by looking it up in CODEBOOK.
        converterRegisterer.registerForStringId(AuthPairingProvider.class, AuthPairingProvider.CODEBOOK);
    }

}
