/*
 * Spring configuration that builds the services and form helpers used to create, activate, update
 * and delete departments. Its 35 collaborators arrive through the constructor and are shared by
 * the bean methods. Every department service here writes through departmentSaver, which sends
 * table writes to the appserver and clears the Department cache; departmentJpaSaver is a separate
 * transactional JPA path. Parent-department choices, required form fields and server-URL
 * uniqueness are resolved from settings and the editable-department provider each time they are
 * called. Once the application is ready, a dialog resolver for created departments is registered.
 */
package cz.sollania.portaro.config;

import cz.sollania.portaro.appserver.GenericTableWriteSaver;
import cz.sollania.portaro.appserver.dml.DmlAppserverService;
import cz.sollania.portaro.auth.context.AuthenticatedContextualProvider;
import cz.sollania.portaro.auth.context.TypedAuthenticatedContextualObjectModifier;
import cz.sollania.portaro.commons.cache.CacheCleaner;
import cz.sollania.portaro.commons.cache.CacheService;
import cz.sollania.portaro.commons.contextual.ContextIgnoringContextualProvider;
import cz.sollania.portaro.commons.object.AllValuesProvider;
import cz.sollania.portaro.commons.object.ProvidedProxiedList;
import cz.sollania.portaro.commons.object.Provider;
import cz.sollania.portaro.commons.object.TtlCachedProvider;
import cz.sollania.portaro.commons.object.repo.ByIdLoadable;
import cz.sollania.portaro.commons.object.repo.Codebook;
import cz.sollania.portaro.commons.object.repo.Deleter;
import cz.sollania.portaro.commons.object.repo.GenericHookableSaver;
import cz.sollania.portaro.commons.object.repo.PreConvertingSaver;
import cz.sollania.portaro.commons.object.repo.Saver;
import cz.sollania.portaro.commons.object.repo.TransactionalSaver;
import cz.sollania.portaro.commons.util.ListUtil;
import cz.sollania.portaro.commons.util.ObjectUtil;
import cz.sollania.portaro.commons.validation.nullablenotblank.NullableNotBlank;
import cz.sollania.portaro.database.FlushingJpaSaver;
import cz.sollania.portaro.database.IntegerValueDatabaseLoader;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.department.DepartmentAccessor;
import cz.sollania.portaro.department.DepartmentEntity;
import cz.sollania.portaro.department.DepartmentSaveTableWriteGenerator;
import cz.sollania.portaro.department.DepartmentToEntityConverter;
import cz.sollania.portaro.department.SpringDbDepartmentLoader;
import cz.sollania.portaro.department.activation.DefaultDepartmentActivator;
import cz.sollania.portaro.department.activation.DepartmentActivator;
import cz.sollania.portaro.department.creation.DefaultDepartmentCreator;
import cz.sollania.portaro.department.creation.DepartmentCreationRequest;
import cz.sollania.portaro.department.creation.DepartmentCreator;
import cz.sollania.portaro.department.deletion.DefaultDepartmentDeleter;
import cz.sollania.portaro.department.deletion.DepartmentDeleter;
import cz.sollania.portaro.department.editation.DefaultDepartmentUpdater;
import cz.sollania.portaro.department.editation.DepartmentEditationRequest;
import cz.sollania.portaro.department.editation.DepartmentRecordUpdater;
import cz.sollania.portaro.department.editation.DepartmentUpdater;
import cz.sollania.portaro.domaineddepartment.DefaultDomainedDepartmentCreator;
import cz.sollania.portaro.domaineddepartment.DepartmentCreatedResponseCurrentPageDialogResolver;
import cz.sollania.portaro.domaineddepartment.DomainedDepartmentCreationRequest;
import cz.sollania.portaro.domaineddepartment.DomainedDepartmentCreationRequestToDepartmentConverter;
import cz.sollania.portaro.domaineddepartment.DomainedDepartmentCreator;
import cz.sollania.portaro.domaineddepartment.ServerUrlUniquenessResolver;
import cz.sollania.portaro.domaineddepartment.UniquenessResolver;
import cz.sollania.portaro.event.Eventer;
import cz.sollania.portaro.form.editor2.text.TextValueEditorModifier;
import cz.sollania.portaro.form.editor2.FormFieldsNamesContextualFunction;
import cz.sollania.portaro.form.property.AcceptableValuesResolver;
import cz.sollania.portaro.formconfig.valueeditor.AuthenticatedAcceptableValuesResolver;
import cz.sollania.portaro.hierarchy.HierarchyLoadScope;
import cz.sollania.portaro.localization.Localization;
import cz.sollania.portaro.localization.LocalizationDeleter;
import cz.sollania.portaro.location.DepartmentLocationRelationDeleter;
import cz.sollania.portaro.location.DepartmentLocationRelationLoader;
import cz.sollania.portaro.location.Location;
import cz.sollania.portaro.location.LocationWithDepartments;
import cz.sollania.portaro.record.RecordStatusResolver;
import cz.sollania.portaro.record.deletion.RecordHoldingDeletionCommand;
import cz.sollania.portaro.record.edit.RecordEditationFactory;
import cz.sollania.portaro.record.edit.RecordEditationHelper;
import cz.sollania.portaro.record.edit.RecordEntryFieldTypeIdResolver;
import cz.sollania.portaro.record.holding.RecordHoldingLoader;
import cz.sollania.portaro.search.MapBackedParams;
import cz.sollania.portaro.search.ParameterizedSearchLoader;
import cz.sollania.portaro.setting.CoreSettingKeys;
import cz.sollania.portaro.setting.CustomSetting;
import cz.sollania.portaro.setting.CustomSettingLoader;
import cz.sollania.portaro.setting.SettingLoader;
import cz.sollania.portaro.setting.SettingTypeId;
import cz.sollania.portaro.sql.generator.QueryFactory;
import cz.sollania.portaro.tx.TransactionTemplateFactory;
import cz.sollania.portaro.user.User;
import cz.sollania.portaro.user.deletion.UserDeletionCommand;
import cz.sollania.portaro.user.edit.UserEditationFactory;
import cz.sollania.portaro.web.page.CompositeCurrentPageDialogsResolver;

import jakarta.persistence.EntityManager;

import java.beans.ConstructorProperties;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.boot.context.event.ApplicationReadyEvent;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.event.EventListener;
import org.springframework.data.jpa.repository.support.SimpleJpaRepository;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcOperations;

@Slf4j
@Configuration
@RequiredArgsConstructor(onConstructor = @__(@ConstructorProperties({"departmentAccessor", "settingLoader", "saveTransactionAuthenticator", "customSettingSaver", "locationWithDepartmentsSaver", "locationLoader", "eventer", "departmentLoader", "currentPageDialogsResolver", "customSettingLoader", "rootServerUrlProvider", "departmentLocationRelationLoader", "locationDeleter", "localizationLoader", "localizationSaver", "customSettingDeleter", "departmentLocationRelationDeleter", "recordHoldingLoader", "userSearchLoader", "userDeleter", "userEditationFactory", "recordHoldingDeleter", "editableDepartmentsAuthenticatedContextualProvider", "queryFactory", "entityManager", "defaultTransactionTemplateFactory", "notAutoCommittingJdbcTemplate", "cacheService", "dmlAppserverService", "localizationDeleter", "recordLoader", "recordEditationFactory", "recordEntryFieldTypeIdResolver", "recordEditationHelper", "recordStatusResolver"})))
public class DepartmentEditConfig {

	// Supplies children of the context department, the full department list and subtree loads for
	// the parent-choice resolvers, and is passed to the deleter.
	@NonNull private final DepartmentAccessor               departmentAccessor;
	@NonNull private final SettingLoader                    settingLoader;
	// Runs as a pre-hook before each save in both department savers, ahead of conversion and
	// writing.
	@NonNull private final Runnable                       saveTransactionAuthenticator;
	@NonNull private final Saver<CustomSetting<String>, ?>  customSettingSaver;
	@NonNull private final Saver<LocationWithDepartments, LocationWithDepartments> locationWithDepartmentsSaver;
	@NonNull private final AllValuesProvider<Location>                              locationLoader;
	@NonNull private final Eventer                       eventer;
	// Codebook shared by the creators, the activator and the updater for looking departments up by
	// id.
	@NonNull private final Codebook<Department, Integer> departmentLoader;

	@NonNull private final CompositeCurrentPageDialogsResolver currentPageDialogsResolver;

	@NonNull private final CustomSettingLoader                     customSettingLoader;
	// The value may be null; the server-URL editor takes the throwing variant, so a missing root
	// URL fails there rather than yielding null.
	@NonNull private final Provider<@NullableNotBlank String>      rootServerUrlProvider;
	@NonNull private final DepartmentLocationRelationLoader        departmentLocationRelationLoader;
	@NonNull private final Deleter<Location>                       locationDeleter;
	@NonNull private final AllValuesProvider<Localization>         localizationLoader;
	@NonNull private final Saver<Localization, Localization>       localizationSaver;
	@NonNull private final Deleter<CustomSetting<String>>          customSettingDeleter;
	@NonNull private final DepartmentLocationRelationDeleter       departmentLocationRelationDeleter;
	@NonNull private final RecordHoldingLoader                     recordHoldingLoader;
	@NonNull private final ParameterizedSearchLoader<MapBackedParams, User> userSearchLoader;
	@NonNull private final Deleter<UserDeletionCommand>                     userDeleter;
	@NonNull private final UserEditationFactory                             userEditationFactory;
	@NonNull private final Deleter<RecordHoldingDeletionCommand>            recordHoldingDeleter;
	// Gives the departments the current authentication may edit in a given context. It is the base
	// list for edit-time parent choices and for creation defaults.
	@NonNull private final AuthenticatedContextualProvider<Department, List<Department>> editableDepartmentsAuthenticatedContextualProvider;
	@NonNull private final QueryFactory                  queryFactory;
	@NonNull private final EntityManager                 entityManager;
	@NonNull private final TransactionTemplateFactory    defaultTransactionTemplateFactory;
	// Used for the department loader inside the creation converter and for the max-plus-one id
	// query in departmentCreator.
	@NonNull private final NamedParameterJdbcOperations  notAutoCommittingJdbcTemplate;
	@NonNull private final CacheService                  cacheService;
	@NonNull private final DmlAppserverService           dmlAppserverService;
	@NonNull private final LocalizationDeleter                                localizationDeleter;
	// Shared by departmentUpdater and departmentRecordUpdater, so both load records through the
	// same loader.
	@NonNull private final ByIdLoadable<cz.sollania.portaro.record.Record, UUID> recordLoader;
	@NonNull private final RecordEditationFactory                             recordEditationFactory;
	@NonNull private final RecordEntryFieldTypeIdResolver                     recordEntryFieldTypeIdResolver;
	@NonNull private final RecordEditationHelper                              recordEditationHelper;
	@NonNull private final RecordStatusResolver                               recordStatusResolver;

	@Bean
	public AcceptableValuesResolver<DomainedDepartmentCreationRequest, Department> domainedDepartmentCreationAllowedParentDepartmentsResolver() {
		return (request, ctx) -> {
			// Both settings are read on the root inside the lambda, so they are read on every call
			// of the resolver, not once at bean creation. When the flag is true, the choices are
			// just the children of the request's context department.
			if (settingLoader.getOnRoot(SettingKeys.DEPARTMENT_CREATION_ACCEPTABLE_PARENT_DEPARTMENTS_SHOW_ALL_CHILDS)) {
				return departmentAccessor.getChildren(ctx);
			}
			// Otherwise the root setting gives a list of department ids. That list is the rule
			// ListUtil.filterAndSortByRule applies to the full department list.
			List<Integer> departmentIds = settingLoader.getOnRoot(SettingKeys.DEPARTMENT_CREATION_ACCEPTABLE_PARENT_DEPARTMENTS);
			return ListUtil.filterAndSortByRule(
				departmentAccessor.getAll(),
				departmentIds
			);
		};
	}

	@Bean
	public TypedAuthenticatedContextualObjectModifier<DomainedDepartmentCreationRequest> domainedDepartmentCreationRequestDefaulter() {
		// Calling the @Bean method here goes through Spring's configuration proxy, so the
		// defaulter gets the container's singleton resolver, not a second instance.
		return new DomainedDepartmentCreationRequest.DomainedDepartmentCreationRequestDefaulter(
			domainedDepartmentCreationAllowedParentDepartmentsResolver()
		);
	}

	@Bean
	public TextValueEditorModifier<DomainedDepartmentCreationRequest> departmentCreationServerUrlEditorModifier() {
		// The root URL and the custom parent domain value are wrapped to throw when null. The
		// enabled flag and the domain value are departmented providers, so they resolve per
		// department rather than on the root.
		return new DomainedDepartmentCreationRequest.DepartmentCreationServerUrlEditorModifier(
			rootServerUrlProvider.throwingWhenNull(),
			settingLoader.getDepartmentedProvider(SettingKeys.DEPARTMENT_CREATION_CUSTOM_PARENT_DOMAIN_ENABLED),
			settingLoader.getDepartmentedProvider(SettingKeys.DEPARTMENT_CREATION_CUSTOM_PARENT_DOMAIN_VALUE).throwingWhenNull()
		);
	}

	@Bean
	public DomainedDepartmentCreator domainedDepartmentCreator() {
		// The department is saved through the appserver saver. The new server URL is stored as a
		// custom setting under SERVER_URL. The new id is taken over all def_pujc rows: a deleted
		// department keeps its id (departmentLoader's getAll leaves it out).
		return new DefaultDomainedDepartmentCreator(
			new DomainedDepartmentCreationRequestToDepartmentConverter(new SpringDbDepartmentLoader(notAutoCommittingJdbcTemplate, queryFactory)),
			departmentSaver(),
			departmentLoader,
			customSettingSaver,
			locationWithDepartmentsSaver,
			locationLoader,
			new SettingTypeId(CoreSettingKeys.SERVER_URL.getSection(), CoreSettingKeys.SERVER_URL.getName()),
			eventer,
			customSettingLoader
		);
	}

	// Activation saves through the shared appserver-backed departmentSaver and publishes through
	// the same eventer as creation.
	@Bean
	public DepartmentActivator departmentActivator() {
		return new DefaultDepartmentActivator(
			departmentLoader,
			departmentSaver(),
			eventer
		);
	}

	@Bean
	public UniquenessResolver<String> serverUrlUniquenessResolver() {
		// The known URLs are all SERVER_URL values across every context, copied into a fresh list.
		// TtlCachedProvider keeps that list for 10 seconds, so checks within that window reuse one
		// snapshot. A URL saved in the meantime can therefore go unnoticed for up to 10 seconds.
		return new ServerUrlUniquenessResolver(
			new ProvidedProxiedList<>(
				TtlCachedProvider.ofSeconds(10, () -> new ArrayList<>(
					settingLoader.getContextToValueMap(CoreSettingKeys.SERVER_URL).values()
				))
			)
		);
	}

	// Layering fixes the order of a save. The pre-hook runs first, outside the transaction.
	// Conversion, the JPA save and the flush then run inside one transaction. The cache is cleared
	// only after that inner saver returns without throwing. Flushing forces the SQL inside the
	// transaction, so constraint errors surface there and the post-success hook is skipped.
	@Bean
	public Saver<Department, DepartmentEntity> departmentJpaSaver() {
		GenericHookableSaver<Department, DepartmentEntity> saver = new GenericHookableSaver<>(
			new TransactionalSaver<>(
				new PreConvertingSaver<>(
					new DepartmentToEntityConverter(),
					new FlushingJpaSaver<>(new SimpleJpaRepository<>(DepartmentEntity.class, entityManager))
				),
				defaultTransactionTemplateFactory.get()
			)
		);
		// Runs before the transaction is opened; if it throws, nothing is converted or written.
		saver.addPreHook(saveTransactionAuthenticator);
		// The cleaner is keyed by the simple class name "Department", the same key departmentSaver
		// uses.
		CacheCleaner cacheCleaner = cacheService.createCleanerFor(Department.class.getSimpleName());
		saver.addPostSuccessHook(cacheCleaner::clearCache);
		return saver;
	}

	// No TransactionalSaver here. The converted entity becomes generated table writes that
	// dmlAppserverService executes, and GenericTableWriteSaver receives the Department cache
	// cleaner directly rather than through a post-success hook. Creation, activation, update and
	// deletion in this configuration all call this method, which under configuration proxying
	// returns one shared instance.
	@Bean
	public Saver<Department, DepartmentEntity> departmentSaver() {
		GenericHookableSaver<Department, DepartmentEntity> saver = new GenericHookableSaver<>(
			new PreConvertingSaver<>(
				new DepartmentToEntityConverter(),
				GenericTableWriteSaver.of(
					new DepartmentSaveTableWriteGenerator(),
					dmlAppserverService,
					cacheService.createCleanerFor(Department.class.getSimpleName())
				)
			)
		);
		// This is the only hook. Cache clearing is left to GenericTableWriteSaver.
		saver.addPreHook(saveTransactionAuthenticator);
		return saver;
	}

	@Bean
	public DepartmentCreator departmentCreator() {
		// The new id is computed over the whole def_pujc table regardless of context. For example,
		// if id_pujc holds 1, 2 and 7, the next department gets 8.
		return new DefaultDepartmentCreator(
			ContextIgnoringContextualProvider.of(IntegerValueDatabaseLoader.ofMaxPlusOne(
				notAutoCommittingJdbcTemplate,
				queryFactory,
				"def_pujc",
				"id_pujc"
			)),
			departmentSaver(),
			departmentLoader,
			eventer
		);
	}

	@Bean
	public DepartmentUpdater departmentUpdater() {
		// The updater combines the shared saver with departmentRecordUpdater, the record loader
		// and the status resolver. A department change can therefore also touch its record through
		// the same saver path.
		return new DefaultDepartmentUpdater(
			departmentLoader,
			departmentSaver(),
			departmentRecordUpdater(),
			recordLoader,
			recordStatusResolver
		);
	}

	@Bean
	public DepartmentRecordUpdater departmentRecordUpdater() {
		// The record loader, editation factory, field type resolver and editation helper together
		// let it load a record by UUID and edit its fields.
		return new DepartmentRecordUpdater(
			recordLoader,
			recordEditationFactory,
			recordEntryFieldTypeIdResolver,
			recordEditationHelper
		);
	}

	@Bean
	public AuthenticatedAcceptableValuesResolver<DepartmentEditationRequest, Department> departmentEditationAllowedParentDepartmentsResolver() {
		// Allowed parents are the departments the user may edit, minus the edited department's
		// subtree. Moving a department beneath one of its own descendants would create a cycle.
		// For example, editing B with child C removes C from the choices, while an unrelated A
		// stays available.
		return (request, currentDepartment, currentAuth) -> {

			// Resolved for the current authentication and the current context department, not the
			// edited one.
			var allDepartments = editableDepartmentsAuthenticatedContextualProvider.getOn(currentAuth, currentDepartment);
			var subDepartmentsOfEditedDepartment = departmentAccessor.getAllByScope(request.department(), HierarchyLoadScope.SUBTREE);

			return ListUtil.removeAll(allDepartments, subDepartmentsOfEditedDepartment);
		};
	}

	@Bean
	public FormFieldsNamesContextualFunction<DepartmentEditationRequest, Department> departmentEditationRequestRequiredPropsProvider() {
		// Only these two names are ever dropped from the required list; every other declared field
		// stays required.
		List<String> potentiallyRequiredFields = List.of("parentDepartment", "order");
		return (departmentEditationRequest, ctx) -> {
			// Field names are read reflectively from the request type on every call. Adding or
			// removing a field there changes the required list without touching this bean.
			List<String> declaredFields = ObjectUtil.getFieldNameStream(DepartmentEditationRequest.class).toList();
			// Při editaci samotného kontextového oddělení nejsou rodičovské oddělení a pořadí povinné.
			if (departmentEditationRequest.department().equals(ctx)) {
				// Fields missing from declaredFields are ignored by the removal, so renaming one
				// of the two names silently makes it required again.
				return ListUtil.removeAll(declaredFields, potentiallyRequiredFields);
			} else {
				return declaredFields;
			}
		};
	}

	@Bean
	public TypedAuthenticatedContextualObjectModifier<DepartmentCreationRequest> departmentCreationRequestDefaulter() {
		// Defaults for a plain creation request are drawn from the departments the current user
		// may edit.
		return new DepartmentCreationRequest.DepartmentCreationRequestDefaulter(
			editableDepartmentsAuthenticatedContextualProvider
		);
	}

	@Bean
	public DepartmentDeleter departmentDeleter() {
		// The deleter receives loaders and deleters for locations, localizations, custom settings,
		// record holdings and users tied to a department, plus the shared saver and eventer. The
		// TransactionTemplate is obtained once when the bean is built and reused for every
		// deletion.
		return new DefaultDepartmentDeleter(
			departmentAccessor,
			departmentLocationRelationLoader,
			locationDeleter,
			localizationLoader,
			localizationSaver,
			departmentSaver(),
			eventer,
			customSettingDeleter,
			customSettingLoader,
			departmentLocationRelationDeleter,
			recordHoldingLoader,
			userSearchLoader,
			userDeleter,
			userEditationFactory,
			recordHoldingDeleter,
			localizationDeleter,
			defaultTransactionTemplateFactory.get()
		);
	}

	// Runs on ApplicationReadyEvent, after the context and the composite resolver are fully built.
	// The resolver for created departments is added once per ready event.
	@EventListener(ApplicationReadyEvent.class)
	public void registerCurrentPageDialogs() {
		// 1_000 is passed to add together with the resolver; a new resolver is constructed here
		// rather than taken from the container.
		currentPageDialogsResolver.add(1_000, new DepartmentCreatedResponseCurrentPageDialogResolver());
	}

}
