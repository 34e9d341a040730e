/*
 * Builds the Spring beans that synchronize users from the UNIS system. Two chains are assembled.
 * The bulk chain layers several synchronizers around a loading-and-saving core and adds an
 * automatic filter. The single-user chain uses the same loader and saver with a no-op filter. Both
 * chains share one UnisUserLoader, and that loader reaches UNIS through a client configured per
 * department. Once the application is ready, a converter is registered and the chains and the
 * loader are added to shared registries.
 */
package cz.sollania.portaro.ext.unis;

import com.fasterxml.jackson.databind.ObjectMapper;

import cz.sollania.portaro.CoreConstants;
import cz.sollania.portaro.auth.AuthenticationHolder;
import cz.sollania.portaro.commons.object.AllValuesProvider;
import cz.sollania.portaro.commons.object.LabeledIdentified;
import cz.sollania.portaro.commons.object.Provider;
import cz.sollania.portaro.commons.object.StaticProvider;
import cz.sollania.portaro.commons.object.repo.ByIdLoadable;
import cz.sollania.portaro.config.ConverterRegisterer;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.department.DepartmentAccessor;
import cz.sollania.portaro.event.EventEntityLoader;
import cz.sollania.portaro.event.Eventer;
import cz.sollania.portaro.ext.synchronizer.AlreadyRunningCheckingForeignSystemSynchronizer;
import cz.sollania.portaro.ext.synchronizer.DepartmentedDelegatingAndAuthIsolatingForeignSystemSynchronizer;
import cz.sollania.portaro.ext.synchronizer.DepartmentedForeignSystemSynchronizer;
import cz.sollania.portaro.ext.synchronizer.EventSavingDepartmentedForeignSystemSynchronizer;
import cz.sollania.portaro.ext.synchronizer.ForeignSystemSynchronizer;
import cz.sollania.portaro.ext.synchronizer.ForeignSystemSynchronizerRegistry;
import cz.sollania.portaro.ext.synchronizer.ForeignSystemUserSaver;
import cz.sollania.portaro.ext.synchronizer.ForeignSystemsKeys;
import cz.sollania.portaro.ext.synchronizer.LoadingAndSavingDepartmentedForeignSystemSynchronizer;
import cz.sollania.portaro.ext.synchronizer.filters.AutomaticVsbForeignSystemUserFilter;
import cz.sollania.portaro.ext.synchronizer.filters.NoopForeignSystemUserFilter;
import cz.sollania.portaro.ext.synchronizer.filters.VsbReaderCategoryChecker;
import cz.sollania.portaro.ext.synchronizer.single.CompositeForeignSystemSingleUserLoader;
import cz.sollania.portaro.ext.synchronizer.single.CompositeForeignSystemUserSynchronizer;
import cz.sollania.portaro.ext.synchronizer.single.DepartmentedDelegatingForeignSystemUserSynchronizer;
import cz.sollania.portaro.ext.synchronizer.single.DepartmentedForeignSystemUserSynchronizer;
import cz.sollania.portaro.ext.synchronizer.single.ForeignSystemUserSynchronizer;
import cz.sollania.portaro.ext.synchronizer.single.LoadingAndSavingDepartmentedForeignSystemUserSynchronizer;
import cz.sollania.portaro.ext.unis.datatypes.unis.UnisRelationDefinition;
import cz.sollania.portaro.search.MapBackedParams;
import cz.sollania.portaro.search.ParameterizedSearchLoader;
import cz.sollania.portaro.setting.SettingLoader;
import cz.sollania.portaro.user.User;
import cz.sollania.portaro.user.role.reader.ReaderCategory;

import feign.RequestInterceptor;

import java.util.concurrent.ExecutorService;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.boot.context.event.ApplicationReadyEvent;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.event.EventListener;

import static cz.sollania.portaro.ext.unis.UnisSettingKeys.UNIS_API_PASSWORD;
import static cz.sollania.portaro.ext.unis.UnisSettingKeys.UNIS_API_URL;
import static cz.sollania.portaro.ext.unis.UnisSettingKeys.UNIS_API_USER;
import static cz.sollania.portaro.ext.unis.UnisSettingKeys.UNIS_ENABLED;

@Configuration
@RequiredArgsConstructor
public class UnisSynchronizationConfig {

	@NonNull
	private final SettingLoader settingLoader;
	@NonNull
	private final ByIdLoadable<ReaderCategory, String> readerCategoryLoader;
	@NonNull
	private final ForeignSystemUserSaver foreignSystemUserSaver;
	@NonNull
	private final ParameterizedSearchLoader<MapBackedParams, User> userSearchLoader;
	@NonNull
	private final DepartmentAccessor departmentAccessor;
	@NonNull
	private final ObjectMapper xmlMapper;
	@NonNull
	private final RequestInterceptor userAgentAddingInterceptor;
	@NonNull
	private final Eventer eventer;
	@NonNull
	private final EventEntityLoader eventEntityLoader;
	@NonNull
	private final AllValuesProvider<String> userNetIdLoader;
	@NonNull
	private final AuthenticationHolder authenticationHolder;
	@NonNull
	private final Provider<@NonNull User> portaroUserProvider;
	@NonNull
	private final Provider<@NonNull Department> rootDepartmentProvider;
	@NonNull
	private final ExecutorService executorService;
	@NonNull
	private final ConverterRegisterer converterRegisterer;
	@NonNull
	private final ForeignSystemSynchronizerRegistry<LabeledIdentified<?>> foreignSystemSynchronizerRegistry;
	@NonNull
	private final CompositeForeignSystemUserSynchronizer<User> foreignUserSystemSynchronizer;
	@NonNull
	private final CompositeForeignSystemSingleUserLoader foreignSystemSingleUserLoader;

	/**
	 * The outermost layer of the bulk chain. The departmented synchronizer is handed the
	 * UNIS_ENABLED provider with the value true, the authentication holder, the Portaro user and
	 * root department providers, and the executor service. All of this is then wrapped in
	 * AlreadyRunningCheckingForeignSystemSynchronizer.
	 */
	@Bean
	public ForeignSystemSynchronizer<User> unisSystemSynchronizer() {
		return new AlreadyRunningCheckingForeignSystemSynchronizer(
				new DepartmentedDelegatingAndAuthIsolatingForeignSystemSynchronizer(
						unisDepartmentedSynchronizer(),
						settingLoader.getStaticValueMatchingContextsProvider(UNIS_ENABLED, true),
						authenticationHolder,
						portaroUserProvider,
						rootDepartmentProvider,
						executorService
				)
		);
	}

	/**
	 * Takes the same UNIS_ENABLED provider as the bulk chain but receives no authentication, user,
	 * department or executor arguments. It delegates directly to
	 * unisDepartmentedUserSynchronizer().
	 */
	@Bean
	public ForeignSystemUserSynchronizer<User> unisSystemUserSynchronizer() {
		return new DepartmentedDelegatingForeignSystemUserSynchronizer(
				unisDepartmentedUserSynchronizer(),
				settingLoader.getStaticValueMatchingContextsProvider(UNIS_ENABLED, true)
		);
	}

	/**
	 * The core loads users through unisUserLoader(), stores them with the shared saver and filters
	 * them with AutomaticVsbForeignSystemUserFilter. That filter is built from the user search
	 * loader and a new VsbReaderCategoryChecker.
	 */
	@Bean
	public DepartmentedForeignSystemSynchronizer<User> unisDepartmentedSynchronizer() {
		DepartmentedForeignSystemSynchronizer<User> synchronizer = new LoadingAndSavingDepartmentedForeignSystemSynchronizer<>(
				unisUserLoader(),
				foreignSystemUserSaver,
				new AutomaticVsbForeignSystemUserFilter(userSearchLoader, new VsbReaderCategoryChecker())
		);
		// The core is wrapped together with the eventer and the name "unis-sync-update", and the
		// wrapper is what the bean exposes.
		return new EventSavingDepartmentedForeignSystemSynchronizer<>(synchronizer, eventer, "unis-sync-update");
	}

	/**
	 * Uses the same loader and saver as the bulk core, but with NoopForeignSystemUserFilter in
	 * place of the automatic filter.
	 */
	@Bean
	public DepartmentedForeignSystemUserSynchronizer unisDepartmentedUserSynchronizer() {
		return new LoadingAndSavingDepartmentedForeignSystemUserSynchronizer(
				unisUserLoader(),
				foreignSystemUserSaver,
				new NoopForeignSystemUserFilter()
		);
	}

	/**
	 * A single instance is shared by both chains and by foreignSystemSingleUserLoader in
	 * registerConverters(). It receives the same eventer and authentication holder as the UNIS
	 * client.
	 */
	@Bean
	public UnisUserLoader unisUserLoader() {
		return new UnisUserLoader(userSearchLoader, readerCategoryLoader, departmentAccessor, dynamicDepartmentedUnisClient(), eventer, authenticationHolder, userNetIdLoader);
	}

	/**
	 * The URL, user and password come from department-scoped setting providers, and each is
	 * wrapped with throwingWhenNull(). The time zone is not a setting; it is fixed through
	 * StaticProvider to CoreConstants.CZECH_TIME_ZONE_ID.
	 */
	@Bean
	public DynamicDepartmentedUnisClient dynamicDepartmentedUnisClient() {
		return new DynamicDepartmentedUnisClient(
				settingLoader.getDepartmentedProvider(UNIS_API_URL)
						.throwingWhenNull(),
				settingLoader.getDepartmentedProvider(UNIS_API_USER)
						.throwingWhenNull(),
				settingLoader.getDepartmentedProvider(UNIS_API_PASSWORD)
						.throwingWhenNull(),
				userAgentAddingInterceptor,
				xmlMapper,
				eventer,
				authenticationHolder,
				eventEntityLoader,
				StaticProvider.of(CoreConstants.CZECH_TIME_ZONE_ID)
		);
	}

	/**
	 * Runs on ApplicationReadyEvent, after the context has finished starting. The bean methods
	 * called here therefore return the already-created singletons, and those same instances are
	 * what the registries receive.
	 */
	@EventListener(ApplicationReadyEvent.class)
	public void registerConverters() {
		converterRegisterer.registerForIntegerId(UnisRelationDefinition.class, UnisRelationDefinition.CODEBOOK);

		// Registers the bulk chain under ForeignSystemsKeys.UNIS_SYNCHRONIZATION_MAP_KEY. The
		// single-user synchronizer and the loader are added to their composites afterwards.
		foreignSystemSynchronizerRegistry.register(ForeignSystemsKeys.UNIS_SYNCHRONIZATION_MAP_KEY, unisSystemSynchronizer());
		foreignUserSystemSynchronizer.add(unisSystemUserSynchronizer());
		foreignSystemSingleUserLoader.add(unisUserLoader());
	}

}
