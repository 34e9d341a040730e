package cz.sollania.portaro.config;

import cz.sollania.portaro.CoreConstants;
import cz.sollania.portaro.commons.contextual.ContextualProvider;
import cz.sollania.portaro.commons.convert.EToEConverter;
import cz.sollania.portaro.commons.localization.Translator;
import cz.sollania.portaro.commons.object.IdSettable;
import cz.sollania.portaro.commons.object.Provider;
import cz.sollania.portaro.commons.object.StaticProvider;
import cz.sollania.portaro.commons.object.repo.AllByIdsLoadableByAllValuesProviderAdapter;
import cz.sollania.portaro.commons.object.repo.AllByIdsLoadableByIdLoaderAdapter;
import cz.sollania.portaro.commons.object.repo.Codebook;
import cz.sollania.portaro.commons.object.repo.DefaultProvider;
import cz.sollania.portaro.commons.object.repo.Saver;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.finance.AmountType;
import cz.sollania.portaro.hierarchy.HierarchyLoader;
import cz.sollania.portaro.payment.DepartmentedTypedUserAmount;
import cz.sollania.portaro.payment.TransactionLoader;
import cz.sollania.portaro.search.MapBackedParams;
import cz.sollania.portaro.search.ParameterizedSearchLoader;
import cz.sollania.portaro.setting.SettingLoader;
import cz.sollania.portaro.sql.generator.QueryFactory;
import cz.sollania.portaro.user.ReaderAccountSettingKeys;
import cz.sollania.portaro.user.TrustedUserAndSourcePredicate;
import cz.sollania.portaro.user.UserLoader;
import cz.sollania.portaro.user.UserSettingKeys;
import cz.sollania.portaro.user.category.AutomaticReaderCategoryResolver;
import cz.sollania.portaro.user.category.CompositeAutomaticReaderCategoryResolver;
import cz.sollania.portaro.user.category.ReaderCategorySynchronizer;
import cz.sollania.portaro.user.category.resolvers.ChildAutomaticReaderCategoryResolver;
import cz.sollania.portaro.user.category.resolvers.ChildrenToStudentAutomaticReaderCategoryResolver;
import cz.sollania.portaro.user.category.resolvers.DiscountServicePropsAutomaticReaderCategoryResolver;
import cz.sollania.portaro.user.category.resolvers.EnabledAutomaticReaderCategoryResolver;
import cz.sollania.portaro.user.category.resolvers.FullRegistrationToDefaultAutomaticReaderCategoryResolver;
import cz.sollania.portaro.user.category.resolvers.NotVerifiedStudentToAdultAutomaticReaderCategoryResolver;
import cz.sollania.portaro.user.category.resolvers.PersonHasValidRegistrationAutomaticReaderCategoryResolver;
import cz.sollania.portaro.user.category.resolvers.RetireeAutomaticReaderCategoryResolver;
import cz.sollania.portaro.user.category.resolvers.StudentToDefaultAutomaticReaderCategoryResolver;
import cz.sollania.portaro.user.category.resolvers.UnchangeableCategoryAutomaticReaderCategoryResolver;
import cz.sollania.portaro.user.category.resolvers.ZtpAutomaticReaderCategoryResolver;
import cz.sollania.portaro.user.edit.modifier.AddNotesForExternalBeforeSaveModifier;
import cz.sollania.portaro.user.edit.modifier.CustomFullRegistrationBarCodeBeforeSaveModifier;
import cz.sollania.portaro.user.edit.modifier.CustomFullRegistrationBarCodeProvider;
import cz.sollania.portaro.user.prop.UserServicePropertyHelper;
import cz.sollania.portaro.user.registration.UserRegistrationHelper;
import cz.sollania.portaro.user.relation.UserRelationsHelper;
import cz.sollania.portaro.user.role.reader.EntityToReaderCategoryDepartmentRelationConverter;
import cz.sollania.portaro.user.role.reader.ReaderCategory;
import cz.sollania.portaro.user.role.reader.ReaderCategoryDepartmentRelation;
import cz.sollania.portaro.user.role.reader.ReaderCategoryDepartmentRelationEntity;
import cz.sollania.portaro.user.role.reader.ReaderCategoryEntity;
import cz.sollania.portaro.user.role.reader.ReaderCategoryToEntityConverter;
import cz.sollania.portaro.user.sdi.Periodicity;
import cz.sollania.portaro.view.web.rest.user.ReaderCategoryApiController;
import java.util.List;
import java.util.UUID;
import lombok.NonNull;

import org.jspecify.annotations.Nullable;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcOperations;

@Configuration
@lombok.RequiredArgsConstructor
public class UserCatalogConfig {

	@NonNull
	private final NamedParameterJdbcOperations jdbcTemplate;
	@NonNull
	private final QueryFactory queryFactory;
	@NonNull
	private final Translator<Department> translator;
	@NonNull
	private final UserLoader userLoader;
	@NonNull
	private final UserRelationsHelper userRelationsHelper;
	@NonNull
	private final SettingLoader settingLoader;
	@NonNull
	private final Codebook<ReaderCategory, String> readerCategoryLoader;
	@NonNull
	private final Codebook<Department, Integer> departmentLoader;
	private final @NonNull HierarchyLoader<Department> departmentAccessor;
	@NonNull
	private final TransactionLoader transactionLoader;
	@NonNull
	private final ParameterizedSearchLoader<MapBackedParams, DepartmentedTypedUserAmount> typedUserBilanceSearchLoader;
	@NonNull
	private final CodebookLoaderBuilderFactory codebookLoaderBuilderFactory;
	@NonNull
	private final SaverBuilderFactory saverBuilderFactory;
	@NonNull
	private final Provider<AmountType> registrationFeeAmountTypeProvider;
	@NonNull
	private final UserServicePropertyHelper servicePropertyHelper;

	@Bean
	public AddNotesForExternalBeforeSaveModifier addNotesForExternalBeforeSaveModifier() {
		return new AddNotesForExternalBeforeSaveModifier(translator);
	}

	@Bean
	public CustomFullRegistrationBarCodeBeforeSaveModifier fullRegistrationCustomBarcodeBeforeSaveModifier() {
		// The barcode modifier resolves the full-registration category by id. A missing setting
		// short-circuits to null instead of calling the loader with a null id.
		return new CustomFullRegistrationBarCodeBeforeSaveModifier(
				autogenerateUserBarcode(),
				defaultByReaderFullRegistrationReaderCategory()
				.andThenFastReturningNull(readerCategoryLoader::getById),
				customFullRegistrationBarCodeProvider()
		);
	}

	@Bean
	public CustomFullRegistrationBarCodeProvider customFullRegistrationBarCodeProvider() {
		// throwingWhenNull makes a missing procedure name fail when the provider is read, not when
		// the context starts. The departmented setting itself stays nullable, as declared on
		// customFullRegistrationBarcodeProcedure.
		return new CustomFullRegistrationBarCodeProvider(
				customFullRegistrationBarcodeProcedure().throwingWhenNull(), jdbcTemplate, queryFactory
		);
	}

	@Bean
	public ContextualProvider<Department, @NonNull Boolean> addNoteForExternalRegistration() {
		return settingLoader.getDepartmentedProvider(ReaderAccountSettingKeys.ADD_NOTE_FOR_EXTERNAL_REGISTRATION);
	}

	@Bean
	public ContextualProvider<Department, @Nullable String> customFullRegistrationBarcodeProcedure() {
		return settingLoader.getDepartmentedProvider(
				ReaderAccountSettingKeys.PROCEDURE_NAME_FOR_CUSTOM_FULL_REGISTRATION_BARCODE
		);
	}

	@Bean
	public ContextualProvider<Department, @NonNull Boolean> noInternetAccessForFullRegistrationUser() {
		return settingLoader.getDepartmentedProvider(UserSettingKeys.NO_INTERNET_ACCESS_FOR_FULL_REGISTRATION_USER);
	}

	@Bean
	public ReaderCategorySynchronizer readerCategorySynchronizer() {
		return new ReaderCategorySynchronizer(automaticReaderCategoryResolver());
	}

	@Bean
	public CompositeAutomaticReaderCategoryResolver automaticReaderCategoryResolver() {
		// Lower numbers run first, so each resolver sees the category left by the ones before it.
		// The enabled switch and the unchangeable-category check come first so they can stop
		// automatic changes before any age or discount rule is applied. The later discount
		// resolvers (student, teacher, retiree, blind, ZTP) come after the age-based ones, so a
		// discount can override an age-derived category. Renumbering or reordering changes which
		// category a reader ends up with.
		return new CompositeAutomaticReaderCategoryResolver()
				.add(enabledAutomaticReaderCategoryResolver(), 10)
				.add(unchangeableCategoryAutomaticReaderCategoryResolver(), 20)
				.add(personHasValidRegistrationAutomaticReaderCategoryResolver(), 30)
				.add(fullRegistrationToDefaultAutomaticReaderCategoryResolver(), 40)
				.add(childrenToStudentAutomaticReaderCategoryResolver(), 50)
				.add(notVerifiedStudentToAdultAutomaticReaderCategoryResolver(), 60)
				.add(studentToAdultAutomaticReaderCategoryResolver(), 70)
				.add(anyToStudentAutomaticReaderCategoryResolver(), 80)
				.add(anyToTeacherAutomaticReaderCategoryResolver(), 90)
				.add(retireeAutomaticReaderCategoryResolver(), 100)
				.add(childAutomaticReaderCategoryResolver(), 110)
				.add(anyToRetireeAutomaticReaderCategoryResolver(), 120)
				.add(anyToBlindAutomaticReaderCategoryResolver(), 130)
				.add(anyToZtpAutomaticReaderCategoryResolver(), 140);
	}

	@Bean
	public AutomaticReaderCategoryResolver enabledAutomaticReaderCategoryResolver() {
		return new EnabledAutomaticReaderCategoryResolver(enableAutomaticReaderCategoryResolving());
	}

	private ContextualProvider<Department, @NonNull Boolean> enableAutomaticReaderCategoryResolving() {
		return settingLoader.getDepartmentedProvider(
				ReaderAccountSettingKeys.ENABLE_AUTOMATIC_READER_CATEGORY_RESOLVER
		);
	}

	@Bean
	public AutomaticReaderCategoryResolver unchangeableCategoryAutomaticReaderCategoryResolver() {
		return new UnchangeableCategoryAutomaticReaderCategoryResolver(unchangeableReaderCategories());
	}

	@Bean
	public ContextualProvider<Department, @NonNull List<ReaderCategory>> unchangeableReaderCategories() {
		// The setting yields category ids. The adapter loads each one through readerCategoryLoader
		// so the resolver compares whole ReaderCategory objects.
		return settingLoader.getDepartmentedProvider(ReaderAccountSettingKeys.READER_ACCOUNT_UNCHANGEABLE_READER_CATEGORIES)
				.andThen(new AllByIdsLoadableByIdLoaderAdapter(readerCategoryLoader)::getAllByIds);
	}

	@Bean
	public AutomaticReaderCategoryResolver personHasValidRegistrationAutomaticReaderCategoryResolver() {
		return new PersonHasValidRegistrationAutomaticReaderCategoryResolver();
	}

	@Bean
	public AutomaticReaderCategoryResolver retireeAutomaticReaderCategoryResolver() {
		return new RetireeAutomaticReaderCategoryResolver(
				retireeAgeLimitProvider(), retireeReaderCategoryProvider(), trustedUserAndSourcePredicate()
		);
	}

	@Bean
	public AutomaticReaderCategoryResolver childAutomaticReaderCategoryResolver() {
		return new ChildAutomaticReaderCategoryResolver(
				childAgeLimitProvider(), childReaderCategoryProvider(), trustedUserAndSourcePredicate()
		);
	}

	@Bean
	public AutomaticReaderCategoryResolver childrenToStudentAutomaticReaderCategoryResolver() {
		return new ChildrenToStudentAutomaticReaderCategoryResolver(
				childAgeLimitProvider(),
				studentNotVerifiedAgeLimitProvider(),
				childReaderCategoryProvider(),
				studentReaderCategoryProvider()
		);
	}

	@Bean
	public AutomaticReaderCategoryResolver studentToAdultAutomaticReaderCategoryResolver() {
		// The student age limit and the student category may be null per department. The default
		// category is loaded with plain andThen, so a null default id is passed to getById rather
		// than skipped.
		return new StudentToDefaultAutomaticReaderCategoryResolver(
				studentAgeLimitProvider(),
				studentReaderCategoryProvider(),
				defaultReaderCategoryProvider().andThen(readerCategoryLoader::getById)
		);
	}

	@Bean
	public AutomaticReaderCategoryResolver notVerifiedStudentToAdultAutomaticReaderCategoryResolver() {
		return new NotVerifiedStudentToAdultAutomaticReaderCategoryResolver(
				studentNotVerifiedAgeLimitProvider(),
				defaultReaderCategoryProvider().andThen(readerCategoryLoader::getById)
		);
	}

	@Bean
	public AutomaticReaderCategoryResolver fullRegistrationToDefaultAutomaticReaderCategoryResolver() {
		// Both categories use andThenFastReturningNull, so a department without a
		// full-registration or default category gives null here instead of a failed lookup.
		return new FullRegistrationToDefaultAutomaticReaderCategoryResolver(
				defaultByReaderFullRegistrationReaderCategory()
						.andThenFastReturningNull(readerCategoryLoader::getById),
				defaultReaderCategoryProvider()
						.andThenFastReturningNull(readerCategoryLoader::getById),
				trustedUserAndSourcePredicate()
		);
	}

	@Bean
	public AutomaticReaderCategoryResolver anyToStudentAutomaticReaderCategoryResolver() {
		// The string names the discount service property that triggers the switch. The same
		// resolver class is reused with "teacher", "blind", "retiree" and "ztp" below.
		return new DiscountServicePropsAutomaticReaderCategoryResolver(
				studentReaderCategoryProvider(),
				servicePropertyHelper,
				"student"
		);
	}

	@Bean
	public AutomaticReaderCategoryResolver anyToTeacherAutomaticReaderCategoryResolver() {
		return new DiscountServicePropsAutomaticReaderCategoryResolver(
				teacherReaderCategoryProvider(),
				servicePropertyHelper,
				"teacher"
		);
	}

	@Bean
	public AutomaticReaderCategoryResolver anyToBlindAutomaticReaderCategoryResolver() {
		return new DiscountServicePropsAutomaticReaderCategoryResolver(
				blindReaderCategoryProvider(),
				servicePropertyHelper,
				"blind"
		);
	}

	@Bean
	public AutomaticReaderCategoryResolver anyToZtpAutomaticReaderCategoryResolver() {
		// The ZTP resolver gets both the child and adult ZTP categories plus the child age limit.
		// It also gets the generic "ztp" discount resolver as a delegate, so the same discount
		// property can map to a child ZTP category or the plain ZTP category.
		return new ZtpAutomaticReaderCategoryResolver(
				childAgeLimitProvider(),
				childReaderCategoryProvider(),
				childZtpReaderCategoryProvider(),
				ztpReaderCategoryProvider(),
				genericZtpAutomaticReaderCategoryResolver()
		);
	}

	@Bean
	public AutomaticReaderCategoryResolver anyToRetireeAutomaticReaderCategoryResolver() {
		return new DiscountServicePropsAutomaticReaderCategoryResolver(
				retireeReaderCategoryProvider(),
				servicePropertyHelper,
				"retiree"
		);
	}

	/**
	 * This bean is registered on its own and also passed into the ZTP resolver above. It is not
	 * added to the composite chain directly, so a "ztp" discount is handled only through that
	 * wrapper.
	 */
	@Bean
	public AutomaticReaderCategoryResolver genericZtpAutomaticReaderCategoryResolver() {
		return new DiscountServicePropsAutomaticReaderCategoryResolver(
				ztpReaderCategoryProvider(),
				servicePropertyHelper,
				"ztp"
		);
	}

	/**
	 * Unlike the other category providers, this one uses andThen, so the retiree category id is
	 * expected to be set for every department where this provider is read.
	 */
	@Bean
	public ContextualProvider<Department, @NonNull ReaderCategory> retireeReaderCategoryProvider() {
		return settingLoader
				.getDepartmentedProvider(ReaderAccountSettingKeys.READER_ACCOUNT_RETIREE_READER_CATEGORY_ID)
				.andThen(readerCategoryLoader::getById);
	}

	/**
	 * The age limits are nullable per department. How a null limit is treated is left to the
	 * resolvers that consume them.
	 */
	@Bean
	public ContextualProvider<Department, @Nullable Integer> retireeAgeLimitProvider() {
		return settingLoader.getDepartmentedProvider(ReaderAccountSettingKeys.READER_ACCOUNT_RETIREE_AGE_LIMIT);
	}

	@Bean
	public ContextualProvider<Department, @Nullable Integer> childAgeLimitProvider() {
		return settingLoader.getDepartmentedProvider(ReaderAccountSettingKeys.READER_ACCOUNT_CHILD_AGE_LIMIT);
	}

	@Bean
	public ContextualProvider<Department, @Nullable Integer> studentNotVerifiedAgeLimitProvider() {
		return settingLoader.getDepartmentedProvider(ReaderAccountSettingKeys.READER_ACCOUNT_STUDENT_NOT_VERIFIED_AGE_LIMIT);
	}

	@Bean
	public ContextualProvider<Department, @Nullable Integer> studentAgeLimitProvider() {
		return settingLoader.getDepartmentedProvider(ReaderAccountSettingKeys.READER_ACCOUNT_STUDENT_AGE_LIMIT);
	}

	@Bean
	public ContextualProvider<Department, @Nullable ReaderCategory> childReaderCategoryProvider() {
		return settingLoader
				.getDepartmentedProvider(ReaderAccountSettingKeys.READER_ACCOUNT_CHILD_READER_CATEGORY_ID)
				.andThenFastReturningNull(readerCategoryLoader::getById);
	}

	@Bean
	public ContextualProvider<Department, @Nullable ReaderCategory> studentReaderCategoryProvider() {
		return settingLoader
				.getDepartmentedProvider(ReaderAccountSettingKeys.READER_ACCOUNT_STUDENT_READER_CATEGORY_ID)
				.andThenFastReturningNull(readerCategoryLoader::getById);
	}

	@Bean
	public ContextualProvider<Department, @Nullable ReaderCategory> blindReaderCategoryProvider() {
		return settingLoader
				.getDepartmentedProvider(ReaderAccountSettingKeys.READER_ACCOUNT_BLIND_READER_CATEGORY_ID)
				.andThenFastReturningNull(readerCategoryLoader::getById);
	}

	@Bean
	public ContextualProvider<Department, @Nullable ReaderCategory> ztpReaderCategoryProvider() {
		return settingLoader
				.getDepartmentedProvider(ReaderAccountSettingKeys.READER_ACCOUNT_ZTP_READER_CATEGORY_ID)
				.andThenFastReturningNull(readerCategoryLoader::getById);
	}

	@Bean
	public ContextualProvider<Department, @Nullable ReaderCategory> childZtpReaderCategoryProvider() {
		return settingLoader
				.getDepartmentedProvider(ReaderAccountSettingKeys.READER_ACCOUNT_CHILD_ZTP_READER_CATEGORY_ID)
				.andThenFastReturningNull(readerCategoryLoader::getById);
	}

	@Bean
	public ContextualProvider<Department, @Nullable ReaderCategory> teacherReaderCategoryProvider() {
		return settingLoader
				.getDepartmentedProvider(ReaderAccountSettingKeys.READER_ACCOUNT_TEACHER_READER_CATEGORY_ID)
				.andThenFastReturningNull(readerCategoryLoader::getById);
	}

	/**
	 * Retiree, child and full-registration resolvers share this predicate. The departmented
	 * INTERNAL_SOURCE_IS_TRUSTED setting therefore affects all three at once.
	 */
	@Bean
	public TrustedUserAndSourcePredicate trustedUserAndSourcePredicate() {
		return new TrustedUserAndSourcePredicate(
				settingLoader.getDepartmentedProvider(ReaderAccountSettingKeys.INTERNAL_SOURCE_IS_TRUSTED)
		);
	}

	@Bean
	public ReaderCategoryApiController readerCategoryApiController() {
		return new ReaderCategoryApiController(readerCategoryLoader, readerCategorySaver());
	}

	/**
	 * This falls back to the first category the loader returns, so the result depends on the
	 * loader's ordering.
	 */
	@Bean
	public Provider<ReaderCategory> fallbackReaderCategoryProvider() {
		return DefaultProvider.byFirst(readerCategoryLoader);
	}

	@Bean
	public Codebook<Periodicity, Integer> periodicityCodebook() {
		return Periodicity.CODEBOOK;
	}

	@Bean
	public Saver<ReaderCategory, ReaderCategory> readerCategorySaver() {
		// The category is converted to an entity for saving, the generated id is copied back
		// through setId, and the ReaderCategory cache is cleared. Without that clearing, loaders
		// would keep serving the old category after a save.
		return saverBuilderFactory
				.saver()
				.intermediateConverting(new ReaderCategoryToEntityConverter())
				.idSetting(ReaderCategoryEntity.class, EToEConverter.create(), IdSettable::setId)
				.withClearedCacheName(ReaderCategory.class.getSimpleName())
				.build();
	}

	@Bean
	public Codebook<ReaderCategoryDepartmentRelation, UUID> readerCategoryByDepartmentLoader() {
		// Department and category references in the relation entities are resolved through
		// adapters over the full codebooks. The result is statically cached under the relation's
		// simple class name.
		return codebookLoaderBuilderFactory
				.create()
				.providedByJpa(ReaderCategoryDepartmentRelationEntity.class)
				.converted(new EntityToReaderCategoryDepartmentRelationConverter(
						new AllByIdsLoadableByAllValuesProviderAdapter<>(departmentLoader),
						new AllByIdsLoadableByAllValuesProviderAdapter<>(readerCategoryLoader)
				))
				.staticCached(ReaderCategoryDepartmentRelation.class.getSimpleName())
                .build();
	}

	@Bean
	public UserRegistrationHelper userRegistrationHelper() {
		// Registration dates use the fixed Czech time zone, not the server's zone. A missing
		// extension-threshold setting fails when it is read.
		return new UserRegistrationHelper(
				userRelationsHelper,
				userLoader,
				registrationPeriodService(),
				StaticProvider.of(CoreConstants.CZECH_TIME_ZONE_ID),
				settingLoader.getDepartmentedProvider(SettingKeys.REGISTRATION_PERIOD_EXTENSION_THRESHOLD_DAYS).throwingWhenNull(),
				transactionLoader,
				typedUserBilanceSearchLoader,
				registrationFeeAmountTypeProvider,
				departmentAccessor
		);
	}

	@Bean
	public ContextualProvider<Department, List<ReaderCategory>> readerCategoriesDepartmentedProvider() {
		// A fresh list is resolved per department on every call, not cached here.
		return department -> readerCategoriesForDepartment(department);
	}

}
