/*
 * Wires record editing as Spring beans: creation and import of records, field editing and default
 * field values, deletion, discarding, hard deletion, refresh queueing, and the permission rules
 * that guard these actions. Collaborators arrive through the Lombok-generated constructor and are
 * combined in @Bean methods. Those methods call each other, and Spring's proxying of configuration
 * classes turns such calls into lookups of the shared bean, so pieces such as
 * recordEditationFactory(), recordFieldEditor() and recordStatusResolver() exist once and are
 * reused. When the application is ready, registerModule() registers string-id converters and then
 * fills the PermissionRegistry. Permission rules are built from small resolvers joined with
 * and/or, and many of them delegate to rules already registered under a RecordSecurityActions key.
 */
package cz.sollania.portaro.config;

import com.fasterxml.jackson.databind.ObjectMapper;

import cz.sollania.portaro.appserver.config.AppserverConfigService;
import cz.sollania.portaro.appserver.mapping.MappingAppserverService;
import cz.sollania.portaro.auth.context.TypedAuthenticatedContextualObjectModifier;
import cz.sollania.portaro.batch.db.AllColumnsJdbcChunkSaver;
import cz.sollania.portaro.commons.cache.CacheBackedRepository;
import cz.sollania.portaro.commons.cache.DynamicCache;
import cz.sollania.portaro.commons.cache.GuavaTimedDynamicCache;
import cz.sollania.portaro.commons.contextual.ContextualConsumer;
import cz.sollania.portaro.commons.contextual.ContextualFunction;
import cz.sollania.portaro.commons.contextual.ContextualProvider;
import cz.sollania.portaro.commons.contextual.SwitchContextualProvider;
import cz.sollania.portaro.commons.date.StringToDateRangeConverter;
import cz.sollania.portaro.commons.date.TimezonedStringToDatetimeRangeConverter;
import cz.sollania.portaro.commons.localization.Texts;
import cz.sollania.portaro.commons.object.AllValuesProvider;
import cz.sollania.portaro.commons.object.IdentifiedValue;
import cz.sollania.portaro.commons.object.LabeledIdentified;
import cz.sollania.portaro.commons.object.Provider;
import cz.sollania.portaro.commons.object.StaticProvider;
import cz.sollania.portaro.commons.object.repo.ByIdAndByIdOptLoadable;
import cz.sollania.portaro.commons.object.repo.ByIdLoadable;
import cz.sollania.portaro.commons.object.repo.Deleter;
import cz.sollania.portaro.commons.object.repo.IdAndIdsLoadable;
import cz.sollania.portaro.commons.object.repo.ItemNotFoundException;
import cz.sollania.portaro.commons.object.repo.NotFoundExceptionTranslatingRepository;
import cz.sollania.portaro.commons.object.repo.PreConvertingSaver;
import cz.sollania.portaro.commons.object.repo.Repository;
import cz.sollania.portaro.commons.object.repo.Saver;
import cz.sollania.portaro.commons.object.repo.SeveritedItemNotFoundException;
import cz.sollania.portaro.commons.util.ListUtil;
import cz.sollania.portaro.commons.util.StringUtil;
import cz.sollania.portaro.databaseproperties.DatabaseProperties;
import cz.sollania.portaro.datatype.ScalarDatatype;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.exemplar.ExemplarConstants;
import cz.sollania.portaro.exemplar.exemplarstatus.ExemplarStatusLoader;
import cz.sollania.portaro.file.directory.DirectoryLoader;
import cz.sollania.portaro.form.editor.ValueEditorByDatatypeLoader;
import cz.sollania.portaro.form.editor2.bool.BooleanValueEditorModifier;
import cz.sollania.portaro.formconfig.valueeditor.AuthenticatedAcceptableValuesResolver;
import cz.sollania.portaro.hierarchy.HierarchyLoadScope;
import cz.sollania.portaro.hierarchy.HierarchyLoader;
import cz.sollania.portaro.marcxml.convert.JacksonStringToRecordMarcDtoConverter;
import cz.sollania.portaro.marcxml.model.LenientVerbisRecordMarcDto;
import cz.sollania.portaro.marcxml.model.RecordMarcDto;
import cz.sollania.portaro.marcxml.model.StrictVerbisRecordMarcDto;
import cz.sollania.portaro.record.DependentRecordFieldDbProcInvalidator;
import cz.sollania.portaro.record.Record;
import cz.sollania.portaro.record.RecordFactory;
import cz.sollania.portaro.record.RecordImportApiController;
import cz.sollania.portaro.record.RecordLockedContextualPredicate;
import cz.sollania.portaro.record.RecordSaver;
import cz.sollania.portaro.record.RecordSecurityActions;
import cz.sollania.portaro.record.RecordSettingKeys;
import cz.sollania.portaro.record.RecordStatus;
import cz.sollania.portaro.record.RecordStatusResolver;
import cz.sollania.portaro.record.copy.RecordCopyRequest;
import cz.sollania.portaro.record.deletion.AppserverRecordDeleter;
import cz.sollania.portaro.record.deletion.RecordDeleter;
import cz.sollania.portaro.record.deletion.RecordDeleterDelegatingRecordHoldingDeleter;
import cz.sollania.portaro.record.deletion.RecordDeletionCommand;
import cz.sollania.portaro.record.deletion.RecordHardDeleter;
import cz.sollania.portaro.record.deletion.RecordHoldingDeletionCommand;
import cz.sollania.portaro.record.deletion.RecordHoldingDeletionRequest;
import cz.sollania.portaro.record.deletion.RecordHoldingDeletionRequestDefaulter;
import cz.sollania.portaro.record.deletion.SecuredRecordDeleter;
import cz.sollania.portaro.record.deletion.SecuredRecordHoldingDeleter;
import cz.sollania.portaro.record.detail.FieldDependencyResolver;
import cz.sollania.portaro.record.detail.FieldType;
import cz.sollania.portaro.record.detail.FieldTypeId;
import cz.sollania.portaro.record.detail.dflt.DefaultFieldValueApiController;
import cz.sollania.portaro.record.detail.dflt.DefaultFieldValueCommandResolver;
import cz.sollania.portaro.record.detail.dflt.DefaultFieldValueId;
import cz.sollania.portaro.record.detail.dflt.DefaultFieldValueResolver;
import cz.sollania.portaro.record.detail.dflt.DefaultFieldValueSaveCommand;
import cz.sollania.portaro.record.detail.dflt.DefaultFieldValueSaveCommandToCustomSettingConverter;
import cz.sollania.portaro.record.detail.dflt.DelegatingDefaultFieldValueCommandResolver;
import cz.sollania.portaro.record.detail.resolver.FieldMetadataResolver;
import cz.sollania.portaro.record.discardation.AppServerRecordHoldingDiscarder;
import cz.sollania.portaro.record.discardation.RecordDeleterDelegatingRecordHoldingDiscarder;
import cz.sollania.portaro.record.discardation.RecordDiscarder;
import cz.sollania.portaro.record.discardation.RecordHoldingDiscarder;
import cz.sollania.portaro.record.discardation.SecuredRecordDiscarder;
import cz.sollania.portaro.record.discardation.SecuredRecordHoldingDiscarder;
import cz.sollania.portaro.record.edit.ByFondLoaderDelegatingRecordFieldTypesLoader;
import cz.sollania.portaro.record.edit.DefaultFieldValueGenerator;
import cz.sollania.portaro.record.edit.FieldTypesByFondLoader;
import cz.sollania.portaro.record.edit.MissingAddingRecordEditableFieldTypesLoader;
import cz.sollania.portaro.record.edit.RecordAutoSavingPolicyRequest;
import cz.sollania.portaro.record.edit.RecordConstraintsFormatValidator;
import cz.sollania.portaro.record.edit.RecordEditationAvailableFondsResolver;
import cz.sollania.portaro.record.edit.RecordEditationFactory;
import cz.sollania.portaro.record.edit.RecordEditationHelper;
import cz.sollania.portaro.record.edit.RecordEntryFieldTypeIdResolver;
import cz.sollania.portaro.record.edit.RecordFieldEditor;
import cz.sollania.portaro.record.edit.RecordFieldTypesLoader;
import cz.sollania.portaro.record.edit.RecordValidator;
import cz.sollania.portaro.record.edit.fieldshierarchy.FieldValueCommandResolver;
import cz.sollania.portaro.record.fieldtype.EditableFieldTypesToFieldTypeDefinitionConverter;
import cz.sollania.portaro.record.file.DirectoryAndItsContentIdLoader;
import cz.sollania.portaro.record.fond.BestSuitableFondResolver;
import cz.sollania.portaro.record.fond.FieldTypeIdByBindingLoader;
import cz.sollania.portaro.record.fond.Fond;
import cz.sollania.portaro.record.fond.FondInheritanceLoader;
import cz.sollania.portaro.record.fond.FondTypeResolver;
import cz.sollania.portaro.record.holding.RecordHolding;
import cz.sollania.portaro.record.holding.RecordHoldingEntity;
import cz.sollania.portaro.record.holding.RecordHoldingLoader;
import cz.sollania.portaro.record.holding.RecordHoldingToEntityConverter;
import cz.sollania.portaro.record.holding.RecordHoldingUpserter;
import cz.sollania.portaro.record.importer.marc.RecordImporter;
import cz.sollania.portaro.record.importer.marc.RecordMarcDtoImporter;
import cz.sollania.portaro.record.load.RecordDayIdLoader;
import cz.sollania.portaro.record.load.RecordFieldsLoader;
import cz.sollania.portaro.record.merge.RecordMergeRequest;
import cz.sollania.portaro.record.operation.CachingRecordEditLevelProvider;
import cz.sollania.portaro.record.prop.DetailRecordPropertiesGenerator;
import cz.sollania.portaro.record.search.SearchingContextualRecordLoader;
import cz.sollania.portaro.record.search.SearchingContextualRecordsCountLoader;
import cz.sollania.portaro.record.search.restriction.FieldTypeSearchField;
import cz.sollania.portaro.record.search.restriction.RecordConstraintsSearchRestrictionConstructor;
import cz.sollania.portaro.record.sec.CurrentAuthFondsLoader;
import cz.sollania.portaro.record.util.RecordRefresher;
import cz.sollania.portaro.record.view.DatatypeResolvingFieldStructuredDatatypeLoader;
import cz.sollania.portaro.record.view.DatatypeResolvingFieldValueEditorLoader;
import cz.sollania.portaro.record.view.EditableFieldTypesToResponseConverter;
import cz.sollania.portaro.record.view.SourceRecordSupportingRecordEditorFactory;
import cz.sollania.portaro.record.view.StandardRecordEditorFactory;
import cz.sollania.portaro.record.view.UserInteractionRecordEditation;
import cz.sollania.portaro.record.view.ViewableRecordEditationFactory;
import cz.sollania.portaro.search.CoreSearchParams;
import cz.sollania.portaro.search.ItemCustomizableContextualSearchFunction;
import cz.sollania.portaro.search.MapBackedParams;
import cz.sollania.portaro.search.ParameterizedSearchLoader;
import cz.sollania.portaro.security.PermissionFactory;
import cz.sollania.portaro.security.PermissionRegistry;
import cz.sollania.portaro.security.PermissionResolver;
import cz.sollania.portaro.security.PermissionResult;
import cz.sollania.portaro.security.SecurityManager;
import cz.sollania.portaro.setting.CustomSetting;
import cz.sollania.portaro.setting.CustomSettingEntity;
import cz.sollania.portaro.setting.CustomSettingLoader;
import cz.sollania.portaro.setting.SettingLoader;
import cz.sollania.portaro.sql.generator.QueryFactory;
import cz.sollania.portaro.tx.TransactionTemplateFactory;
import cz.sollania.portaro.user.UserByBasicUserLoader;
import cz.sollania.portaro.user.role.editor.EditLevel;
import cz.sollania.portaro.user.role.editor.EditorAccount;
import cz.sollania.portaro.view.web.rest.record.FieldTypeApiController;

import jakarta.validation.constraints.NotBlank;

import java.sql.PreparedStatement;
import java.time.Duration;
import java.time.Instant;
import java.time.ZoneId;
import java.util.List;
import java.util.Optional;
import java.util.UUID;
import java.util.function.Function;
import java.util.stream.Stream;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.val;

import org.apache.commons.lang3.function.Consumers;
import org.jspecify.annotations.Nullable;
import org.springframework.boot.context.event.ApplicationReadyEvent;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Lazy;
import org.springframework.context.annotation.Scope;
import org.springframework.context.annotation.ScopedProxyMode;
import org.springframework.context.event.EventListener;
import org.springframework.core.convert.ConversionService;
import org.springframework.core.convert.converter.Converter;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcOperations;

import static cz.sollania.portaro.commons.localization.MultiText.ofTexts;
import static cz.sollania.portaro.commons.localization.Texts.ofNative;
import static cz.sollania.portaro.hierarchy.HierarchyLoadScope.FAMILY;
import static cz.sollania.portaro.record.RecordSecurityActions.*;
import static cz.sollania.portaro.record.RecordStatus.FINISHED_CATALOGING;
import static cz.sollania.portaro.record.RecordStatus.STANDARD_DOCUMENT;
import static cz.sollania.portaro.record.fond.FondTypeResolver.isDocumentFond;

@Configuration
@Lazy
@RequiredArgsConstructor
public class RecordEditConfig {

    @NonNull private final ObjectMapper appserverXmlMapper;
    @NonNull private final MappingAppserverService mappingAppserver;
    @NonNull private final SecurityManager securityManager;
    @NonNull private final RecordSaver recordSaver;
    @NonNull private final HierarchyLoader<Department> contextHierarchyLoader;
    @NonNull private final DetailRecordPropertiesGenerator detailRecordPropertiesGenerator;
    @NonNull private final ByIdLoadable<FieldType<?>, FieldTypeId> subfieldTypeLoader;
    @NonNull private final AllValuesProvider<Fond> enabledFondsProvider;
    @NonNull private final Provider<@NonNull Fond> defaultNonPeriodicalDocumentFondProvider;
    @NonNull private final Provider<@NonNull Fond> defaultPeriodicalDocumentFondProvider;
    @NonNull private final Provider<@NonNull Fond> defaultAuthorityFondProvider;
    @NonNull private final DynamicCache<Record> recordCache;
    @NonNull private final SettingLoader settingLoader;
    @NonNull private final CurrentAuthFondsLoader currentAuthEditableFondsLoader;
    /**
     * Consumer of a RecordDeletionCommand in a Department context; its only use here is inside
     * AppserverRecordDeleter in recordDeleter().
     */
    @NonNull private final ContextualConsumer<RecordDeletionCommand, Department> subtreeDepartmentedRecordExemplarsDeleter;
    @NonNull private final ConverterRegisterer converterRegisterer;
    @NonNull private final CustomSettingLoader customSettingLoader;
    @NonNull private final Saver<CustomSetting<String>, CustomSettingEntity> customSettingSaver;
    @NonNull private final PermissionRegistry permissionRegistry;
    @NonNull private final PermissionFactory permissionFactory;
    @NonNull private final ByIdLoadable<Fond, Integer> fondLoader;
    @NonNull private final IdAndIdsLoadable<Record, UUID> nonDetailedRichRecordLoader;
    @NonNull private final ParameterizedSearchLoader<MapBackedParams, Record> nonDetailedRecordSearchSqlLoader;
    @NonNull private final ParameterizedSearchLoader<MapBackedParams, Record> detailedRecordSearchSqlLoader;
    @NonNull private final CachingRecordEditLevelProvider recordEditLevelProvider;
    @NonNull private final RecordHoldingLoader recordHoldingLoader;
    /**
     * Source of the stored default field values that DefaultFieldValueApiController reads; writes
     * go the other way, through defaultFieldValueSaver().
     */
    @NonNull private final AllValuesProvider<IdentifiedValue<DefaultFieldValueId, @NotBlank String>> defaultFieldValueLoader;
    @NonNull private final RecordValidator recordValidator;
    @NonNull private final ByIdLoadable<FieldType<?>, FieldTypeId> fieldTypeLoader;
    @NonNull private final FieldTypesByFondLoader fieldTypesByFondLoader;
    @NonNull private final IdAndIdsLoadable<Record, UUID> recordLoader;
    @NonNull private final RecordFieldsLoader recordFieldsLoader;
    @NonNull private final RecordEntryFieldTypeIdResolver recordEntryFieldTypeIdResolver;
    @NonNull private final ConversionService conversionService;
    @NonNull private final AllValuesProvider<Fond> enabledDocumentFondsProvider;
    @NonNull private final ByIdLoadable<@Nullable AllValuesProvider<? extends LabeledIdentified<?>>, ScalarDatatype> acceptableValuesProviderLoader;
    @NonNull private final ValueEditorByDatatypeLoader valueEditorByDatatypeLoader;
    @NonNull private final Converter<@NonNull String, @NonNull Instant> recordFieldStringToInstantConverter;
    @NonNull private final StringToDateRangeConverter recordFieldStringToDateRangeConverter;
    @NonNull private final TimezonedStringToDatetimeRangeConverter recordFieldStringToDatetimeRangeConverter;
    @NonNull private final SaverBuilderFactory saverBuilderFactory;
    /**
     * Predicate over a record and a department that BooleanValueEditorModifier for holding
     * deletion receives in recordHoldingDeletionAcceptingExemplarsDeletionEditorModifier().
     */
    @NonNull private final ContextualFunction<Record, Department, Boolean> singleNodeDepartmentedRecordHasExemplarsPredicate;
    /**
     * Counting resolver whose search parameters can be adjusted per call; recordHoldingDiscarder()
     * calls it twice with different parameters and compares the two counts.
     */
    @NonNull private final ItemCustomizableContextualSearchFunction<Record, Department, Integer> singleNodeDepartmentedRecordExemplarsCountResolver;
    @NonNull private final ExemplarStatusLoader exemplarStatusLoader;
    @NonNull private final DefaultFieldValueResolver defaultFieldValueResolver;
    @NonNull private final RecordHoldingUpserter recordHoldingUpserter;
    /**
     * Shared by recordHardDeleter(), directoryAndItsContentIdLoader(), recordRefresher() and the
     * task-queue saver. The first three also receive a transaction template from
     * defaultTransactionTemplateFactory, while the task-queue saver uses only the plain
     * JdbcOperations behind this template.
     */
    @NonNull private final NamedParameterJdbcOperations notAutoCommittingJdbcTemplate;
    @NonNull private final QueryFactory queryFactory;
    @NonNull private final DatabaseProperties databaseProperties;
    /**
     * Runnable handed to RecordHardDeleter together with its transaction template and query
     * factory.
     */
    @NonNull private final Runnable saveTransactionAuthenticator;
    @NonNull private final TransactionTemplateFactory defaultTransactionTemplateFactory;
    @NonNull private final AppserverConfigService appserverConfigService;
    @NonNull private final DirectoryLoader directoryLoader;
    @NonNull private final UserByBasicUserLoader userLoader;
    @NonNull private final RecordDayIdLoader recordDayIdLoader;
    /**
     * Function from a fond to a list of fonds; within this class its only consumer is
     * editableFieldTypesToFieldTypeDefinitionConverter().
     */
    @NonNull private final Function<Fond, List<Fond>> enabledIncludableFondsExpander;
    @NonNull private final Provider<@NonNull ZoneId> defaultTimeZoneProvider;
    @NonNull private final FondInheritanceLoader enabledFondInheritanceLoader;
    @NonNull private final ByIdAndByIdOptLoadable<FieldTypeSearchField, String> fieldTypeSearchFieldLoader;
    @NonNull private final DependentRecordFieldDbProcInvalidator dbProcInvalidator;
    @NonNull private final FieldMetadataResolver fieldMetadataResolver;
    @NonNull private final RecordConstraintsSearchRestrictionConstructor recordConstraintsSearchRestrictionConstructor;



    /**
     * The fonds offered for an editation are worked out from the current user's editable fonds
     * together with the enabled fond inheritance loader.
     */
    @Bean
    public RecordEditationAvailableFondsResolver recordEditationAvailableFondsResolver() {
        return new RecordEditationAvailableFondsResolver(currentAuthEditableFondsLoader, enabledFondInheritanceLoader);
    }

    @Bean
    public RecordLockedContextualPredicate recordLockedContextualPredicate() {
        // Takes the shared recordStatusResolver(), so the lock test used by editations and the
        // RECORD_EDIT_FAST permission follows the same status rules as the rest of this class.
        return new RecordLockedContextualPredicate(recordStatusResolver());
    }

    @Bean
    public ViewableRecordEditationFactory viewableRecordEditationFactory() {
        // Two per-department settings decide whether edited indicators and edited field
        // identifiers are shown. The fonds resolver is the shared bean from
        // recordEditationAvailableFondsResolver(), not a new instance.
        return new ViewableRecordEditationFactory(
                settingLoader.getDepartmentedProvider(SettingKeys.SHOW_EDITED_INDICATORS_ENABLED),
                settingLoader.getDepartmentedProvider(SettingKeys.SHOW_EDITED_FIELD_IDENTIFIERS_ENABLED),
                recordEditationAvailableFondsResolver()
        );
    }

    @Bean
    public TypedAuthenticatedContextualObjectModifier<RecordMergeRequest> recordMergeRequestDefaulter() {
        // Only a missing mergeDetail is filled in, and it is filled with true; an explicit false
        // is kept. For example, a request with mergeDetail null comes back with mergeDetail true,
        // while a request with false is returned as it was.
        return (formObject, ctx, currentAuth) -> {
            RecordMergeRequest mergeRequest = formObject;
            if (mergeRequest.mergeDetail() == null) {
                mergeRequest = mergeRequest.withMergeDetail(true);
            }
            return mergeRequest;
        };
    }

    @Bean
    public AuthenticatedAcceptableValuesResolver<RecordCopyRequest, Fond> recordCopyRequestAllowedFondsResolver() {
        // The fonds a copy request may target are resolved from the current user's editable fonds
        // through the same loader that editFond uses in the permission rules.
        return new RecordCopyRequest.RecordCopyRequestAllowedFondsResolver(currentAuthEditableFondsLoader);
    }

    @Bean
    public TypedAuthenticatedContextualObjectModifier<RecordCopyRequest> recordCopyRequestDefaulter() {
        return new RecordCopyRequest.RecordCopyRequestDefaulter();
    }

    @Bean
    public TypedAuthenticatedContextualObjectModifier<RecordCopyRequest> recordCopyRequestPreValidationModifier() {
        return new RecordCopyRequest.RecordCopyRequestPreValidationModifier();
    }

    @Bean
    public DefaultFieldValueApiController defaultFieldValueApiController() {
        // The controller reads values from the injected loader and writes through
        // defaultFieldValueSaver(), so a saved default value ends up as a custom setting.
        return new DefaultFieldValueApiController(defaultFieldValueLoader, defaultFieldValueSaver());
    }

    @Bean
    public RecordImportApiController recordImportApiController() {
        // The import endpoint holds both a strict and a lenient string-to-DTO converter and the
        // shared importer; the importer is the same bean whatever converter parsed the input.
        return new RecordImportApiController(
                stringToStrictRecordMarcDtoConverter(),
                stringToLenientVerbisRecordMarcDtoConverter(),
                recordMarcDtoImporter()
        );
    }

    @Bean
    public RecordImporter<RecordMarcDto> recordMarcDtoImporter() {
        // Imported records are built through the same editation factory and field editor as
        // interactive edits. Field strings are parsed with the injected converters for instants,
        // date ranges and datetime ranges.
        return new RecordMarcDtoImporter(
                recordEditationFactory(),
                recordFieldEditor(),
                fondLoader,
                recordFieldStringToInstantConverter,
                recordFieldStringToDateRangeConverter,
                recordFieldStringToDatetimeRangeConverter
        );
    }

    @Bean
    public Converter<String, StrictVerbisRecordMarcDto> stringToStrictRecordMarcDtoConverter() {
        // Strict variant of the Jackson-based converter; the lenient one below is the alternative
        // that RecordImportApiController also receives.
        return JacksonStringToRecordMarcDtoConverter.ofStrict();
    }

    @Bean
    public Converter<String, LenientVerbisRecordMarcDto> stringToLenientVerbisRecordMarcDtoConverter() {
        return JacksonStringToRecordMarcDtoConverter.ofLenientVerbis();
    }

    @Bean
    public FieldTypeApiController fieldTypeApiController() {
        // The controller combines the raw by-fond loader with the editable field types loader and
        // two converters that shape the same editable field types for definitions and for
        // responses.
        return new FieldTypeApiController(
                fieldTypesByFondLoader,
                recordEditableFieldTypesLoader(),
                editableFieldTypesToFieldTypeDefinitionConverter(),
                editableFieldTypesToResponseConverter()
        );
    }

    @Bean
    public EditableFieldTypesToFieldTypeDefinitionConverter editableFieldTypesToFieldTypeDefinitionConverter() {
        // Definitions are assembled from value editors, structured datatypes, fond expansion and
        // inheritance, field types by fond, search fields and field metadata.
        // fieldValueEditorLoader() is shared with editableFieldTypesToResponseConverter().
        return new EditableFieldTypesToFieldTypeDefinitionConverter(
                fieldValueEditorLoader(),
                fieldValueStructuredDatatypeLoader(),
                enabledIncludableFondsExpander,
                enabledFondInheritanceLoader,
                fieldTypesByFondLoader,
                fieldTypeSearchFieldLoader,
                fieldMetadataResolver
        );
    }

    @Bean
    public EditableFieldTypesToResponseConverter editableFieldTypesToResponseConverter() {
        // Response conversion needs only the entry field type id resolver and the shared value
        // editor loader.
        return new EditableFieldTypesToResponseConverter(
                recordEntryFieldTypeIdResolver,
                fieldValueEditorLoader()
        );
    }

    @Bean
    public RecordStatusResolver recordStatusResolver() {
        // A record's status is resolved from the per-department publishing status, the
        // per-department edit-lock threshold and the security manager.
        return new RecordStatusResolver(publishingDocumentRecordStatusProvider(), editLockThreshold(), securityManager);
    }

    @Bean
    public @NonNull ContextualProvider<Department, Optional<RecordStatus>> editLockThreshold() {
        // The per-department EDIT_LOCK_THRESHOLD setting is mapped to a RecordStatus through
        // RecordStatus.CODEBOOK and exposed as an Optional, which RecordStatusResolver takes as
        // the lock threshold.
        return settingLoader.getDepartmentedProvider(RecordSettingKeys.EDIT_LOCK_THRESHOLD)
                .andThenFastReturningNull(RecordStatus.CODEBOOK::getById)
                .optionally();
    }

    @Bean
    public RecordEditationFactory recordEditationFactory() {
        // Central factory of editations. It receives recordFieldEditor(), and recordFieldEditor()
        // in turn receives this factory; the scoped proxy on recordFieldEditor() is what lets the
        // two be built. Publishing status, lock predicate and status resolver are the same shared
        // beans used by the permission rules.
        return new RecordEditationFactory(
                recordEditableFieldTypesLoader(),
                recordValidator,
                recordSaver,
                fieldTypesByFondLoader,
                publishingDocumentRecordStatusProvider(),
                recordHoldingUpserter,
                fieldValueCommandResolver(),
                fieldTypeLoader,
                recordFieldEditor(),
                recordFieldsLoader,
                defaultFieldValueCommandResolver(),
                recordLockedContextualPredicate(),
                recordStatusResolver()
        );
    }

    @Bean
    public @NonNull SwitchContextualProvider<Department, RecordStatus> publishingDocumentRecordStatusProvider() {
        // For each department, the PUBLISHING_DOCUMENT_FINISHED_CATALOGIZATION setting chooses
        // between STANDARD_DOCUMENT and FINISHED_CATALOGING. The same provider feeds both
        // recordStatusResolver() and recordEditationFactory(), so they agree on the status of a
        // published document.
        return new SwitchContextualProvider<>(
                settingLoader.getDepartmentedProvider(SettingKeys.PUBLISHING_DOCUMENT_FINISHED_CATALOGIZATION),
                STANDARD_DOCUMENT,
                FINISHED_CATALOGING
        );
    }

    @Bean
    public DefaultFieldValueCommandResolver defaultFieldValueCommandResolver() {
        // Configured default values come from defaultFieldValueResolver. Alongside it sits a
        // generator that can load records, record day ids and users, and the delegating resolver
        // holds both.
        return new DelegatingDefaultFieldValueCommandResolver(defaultFieldValueResolver, new DefaultFieldValueGenerator(
                recordLoader,
                recordDayIdLoader,
                userLoader
        ));
    }

    @Bean
    public RecordConstraintsFormatValidator recordConstraintsValidator() {
        // Constraint checks count matching records with the non-detailed search loader over the
        // FAMILY scope of the context department's hierarchy, using restrictions built by the
        // injected constructor.
        return new RecordConstraintsFormatValidator(
                new SearchingContextualRecordsCountLoader(nonDetailedRecordSearchSqlLoader, contextHierarchyLoader, FAMILY),
                recordConstraintsSearchRestrictionConstructor
        );
    }

    /**
     * recordEditationFactory() and this method call each other. The class-based scoped proxy means
     * the factory receives a proxy that reaches the real editor when first used, which is what
     * lets the cycle be constructed; removing proxyMode would leave each constructor waiting for
     * the other.
     */
    @Bean
    @Scope(proxyMode = ScopedProxyMode.TARGET_CLASS)
    public RecordFieldEditor recordFieldEditor() {
        // Record lookups during field editing use the detailed search loader, while
        // recordConstraintsValidator() counts with the non-detailed one; both search the FAMILY
        // scope. The dependency resolver gets its own instance here but shares the entry field
        // type id resolver.
        return new RecordFieldEditor(
                fieldTypeLoader,
                recordSaver,
                recordHoldingUpserter,
                defaultFieldValueCommandResolver(),
                new FieldDependencyResolver(recordEntryFieldTypeIdResolver),
                recordEntryFieldTypeIdResolver,
                new SearchingContextualRecordLoader(detailedRecordSearchSqlLoader, contextHierarchyLoader, FAMILY),
                recordEditationFactory(),
                fieldTypeSearchFieldLoader,
                recordConstraintsValidator()
        );
    }

    @Bean
    public RecordEditationHelper recordEditationHelper() {
        // The helper works on top of the shared, proxied field editor.
        return new RecordEditationHelper(recordFieldEditor());
    }

    @Bean
    public FieldValueCommandResolver fieldValueCommandResolver() {
        // Field value commands are resolved using record loading, the Spring ConversionService and
        // field type lookup.
        return new FieldValueCommandResolver(recordLoader, conversionService, fieldTypeLoader);
    }

    @Bean
    public RecordFieldTypesLoader recordEditableFieldTypesLoader() {
        // Field types are loaded per fond by the inner loader, and the outer loader adds the
        // missing ones with help from the by-fond loader and subfieldTypeLoader.
        return new MissingAddingRecordEditableFieldTypesLoader(
                new ByFondLoaderDelegatingRecordFieldTypesLoader(fieldTypesByFondLoader),
                fieldTypesByFondLoader,
                subfieldTypeLoader
        );
    }

    @Bean
    public DatatypeResolvingFieldValueEditorLoader fieldValueEditorLoader() {
        // Value editors are picked by datatype. Editors for record-valued fields come from a
        // factory that supports source records and is given the enabled document fonds, and date
        // handling gets the default time zone provider.
        return new DatatypeResolvingFieldValueEditorLoader(valueEditorByDatatypeLoader, new SourceRecordSupportingRecordEditorFactory(
                new StandardRecordEditorFactory(),
                enabledDocumentFondsProvider
        ), defaultTimeZoneProvider);
    }

    @Bean
    public DatatypeResolvingFieldStructuredDatatypeLoader fieldValueStructuredDatatypeLoader() {
        // Structured datatypes are built from the per-datatype acceptable-values providers, which
        // the loader may return as null for a datatype.
        return new DatatypeResolvingFieldStructuredDatatypeLoader(acceptableValuesProviderLoader);
    }

    @Bean
    public RecordFactory recordFactory() {
        // Records are created with detail properties generated by the injected generator and
        // checked by the same validator that editations use.
        return new RecordFactory(
                detailRecordPropertiesGenerator,
                recordValidator
        );
    }

    @Bean
    public BestSuitableFondResolver bestSuitableFondResolver() {
        // The resolver chooses among the enabled fonds and falls back on three default fonds
        // (non-periodical document, periodical document, authority), with the record validator as
        // a further input.
        return new BestSuitableFondResolver(
                enabledFondsProvider,
                defaultNonPeriodicalDocumentFondProvider,
                defaultPeriodicalDocumentFondProvider,
                defaultAuthorityFondProvider,
                recordValidator
        );
    }

    @Bean
    public Saver<DefaultFieldValueSaveCommand, CustomSettingEntity> defaultFieldValueSaver() {
        // A save command is first converted into a custom setting by a converter that can load
        // existing custom settings, and is then stored by customSettingSaver; the returned value
        // is the saved CustomSettingEntity.
        return new PreConvertingSaver<>(new DefaultFieldValueSaveCommandToCustomSettingConverter(customSettingLoader), customSettingSaver);
    }

    @Bean
    public Repository<UserInteractionRecordEditation, String> recordEditationRepository() {
        // Editations live only in this in-memory cache, created here for this repository alone,
        // with a two-hour duration; an editation is not recoverable from elsewhere once it has
        // gone.
        val delegate = CacheBackedRepository.<UserInteractionRecordEditation, String>ofIdentified(
                GuavaTimedDynamicCache.ofIdentified(Duration.ofHours(2), false)
        );
        // Not-found errors from the delegate are rethrown as SeveritedItemNotFoundException. That
        // exception carries the requested identifier when the cause is an ItemNotFoundException
        // and null otherwise, a native message, and the severity value 2.
        return new NotFoundExceptionTranslatingRepository<>(delegate, e -> new SeveritedItemNotFoundException(
                UserInteractionRecordEditation.class,
                e instanceof ItemNotFoundException notFoundException ? notFoundException.getDesiredItemIdentifier() : null,
                null,
                ofNative("Editation is expired or not exists"),
                2
        ));
    }

    @Bean
    public RecordDeleter recordDeleter() {
        // Deletion goes through the appserver with the XML mapper and the exemplar deleter; the
        // record cache is passed in a one-element list.
        val bean = new AppserverRecordDeleter(
                mappingAppserver,
                subtreeDepartmentedRecordExemplarsDeleter,
                appserverXmlMapper,
                List.of(recordCache)
        );
        // Only the SecuredRecordDeleter wrapper is exposed as the bean, so callers never get the
        // appserver deleter directly.
        return new SecuredRecordDeleter(bean, securityManager);
    }

    @Bean
    public RecordDiscarder recordDiscarder() {
        // Discarding uses the same appserver, mapper and record cache list as deletion, but it has
        // no exemplar deleter.
        val bean = new AppServerRecordHoldingDiscarder(
                mappingAppserver,
                appserverXmlMapper,
                List.of(recordCache)
        );
        // As with deletion, callers only ever receive the secured wrapper.
        return new SecuredRecordDiscarder(bean, securityManager);
    }

    @Bean
    public RecordHardDeleter recordHardDeleter() {
        // The last argument is true only when the configured database type equals "firebird"
        // exactly, case included; any other type, such as "Firebird", gives false.
        return new RecordHardDeleter(
                notAutoCommittingJdbcTemplate,
                defaultTransactionTemplateFactory.get(),
                queryFactory,
                saveTransactionAuthenticator,
                directoryAndItsContentIdLoader(),
                appserverConfigService,
                databaseProperties.getType().equals("firebird")
        );
    }

    @Bean
    public DirectoryAndItsContentIdLoader directoryAndItsContentIdLoader() {
        // The directory loader gets the same non-auto-committing JDBC operations and query factory
        // as the hard deleter that uses it.
        return new DirectoryAndItsContentIdLoader(
                notAutoCommittingJdbcTemplate,
                defaultTransactionTemplateFactory.get(),
                queryFactory,
                directoryLoader
        );
    }

    @Bean
    public Saver<RecordHolding, RecordHolding> recordHoldingSaver() {
        // A holding is converted to its entity before it is saved, and the cache named after
        // RecordHoldingEntity's simple name is cleared on save.
        return saverBuilderFactory.<RecordHolding, UUID>saver()
                .intermediateConverting(new RecordHoldingToEntityConverter())
                .withClearedCacheName(RecordHoldingEntity.class.getSimpleName())
                .build();
    }

    @Bean
    public TypedAuthenticatedContextualObjectModifier<RecordHoldingDeletionRequest> recordHoldingDeletionRequestDefaulter() {
        return new RecordHoldingDeletionRequestDefaulter();
    }

    @Bean
    public BooleanValueEditorModifier<RecordHoldingDeletionRequest> recordHoldingDeletionAcceptingExemplarsDeletionEditorModifier() {
        // The editor modifier decides using record loading and the single-node predicate for
        // whether a record has exemplars in a department.
        return new RecordHoldingDeletionRequest.RecordHoldingDeletionAcceptingExemplarsDeletionEditorModifier(
                recordLoader,
                singleNodeDepartmentedRecordHasExemplarsPredicate
        );
    }

    @Bean
    public Deleter<RecordHoldingDeletionCommand> recordHoldingDeleter() {
        // Holding deletion is delegated to recordDeleter(), which is already secured, and the
        // holding deleter gets its own security wrapper on top.
        val bean = new RecordDeleterDelegatingRecordHoldingDeleter(recordLoader, recordDeleter());
        return new SecuredRecordHoldingDeleter(bean, securityManager);
    }

    @Bean
    public RecordHoldingDiscarder recordHoldingDiscarder() {
        // copies already discarded keep no holding (the exemplar search finds them unless told not to), nor do deleted ones (status 0, as exemplarDeleter leaves them)
        val bean = new RecordDeleterDelegatingRecordHoldingDiscarder(
                recordLoader,
                recordDiscarder(),
                (record, department) -> singleNodeDepartmentedRecordExemplarsCountResolver.getOn(record, p -> p.set(CoreSearchParams.INCLUDE_DELETED, false), department)
                        > singleNodeDepartmentedRecordExemplarsCountResolver.getOn(record, p -> {
                            // The first count includes every non-deleted exemplar, and the second
                            // keeps only those with exemplar status 0. The predicate is true when
                            // some exemplars have another status. For example, 5 non-deleted
                            // exemplars of which 5 have status 0 gives 5 > 5, which is false; 5 of
                            // which 3 have status 0 gives true.
                            p.set(CoreSearchParams.INCLUDE_DELETED, false);
                            p.set(ExemplarConstants.SearchParams.EXEMPLAR_STATUS, List.of(exemplarStatusLoader.getById(0)));
                        }, department)
        );
        // Exposed only through the secured wrapper, like the holding deleter.
        return new SecuredRecordHoldingDiscarder(bean, securityManager);
    }

    @Bean
    public FieldTypeIdByBindingLoader fieldTypeIdByPicLoader() {
        return new FieldTypeIdByBindingLoader(fieldTypesByFondLoader);
    }

    @Bean
    public Saver<List<UUID>, List<UUID>> taskQueueRefreshRecorIdsSaver() {
        // Writes rows into table task_queue with the columns record_id and typ. The column list is
        // the same for every id, and the nop consumer means nothing extra runs per item.
        AllColumnsJdbcChunkSaver<UUID> taskQueueRecorIdsSaver = new AllColumnsJdbcChunkSaver<>(
                notAutoCommittingJdbcTemplate.getJdbcOperations(),
                "task_queue",
                100,
                Consumers.nop(),
                uuid -> List.of("record_id", "typ"),
                (statement, recordIdValue) -> {
                    // The binder receives untyped values, so the statement and the id are cast
                    // here; anything other than a UUID would fail this cast.
                    UUID recordId = (UUID) recordIdValue;
                    val ps = (PreparedStatement) statement;
                    // The UUID is bound as its string form when the database specifics require
                    // string UUID parameters, and otherwise as the UUID object itself.
                    Object uuidDbValue = queryFactory.getDbSpecifics().convertUuidParametersToString()
                            ? recordId.toString()
                            : recordId;
                    ps.setObject(1, uuidDbValue);
                    // The typ column is always set to 4 for rows written by this saver.
                    ps.setInt(2, 4);
                }
        );
        // Adapts the chunk saver to the Saver interface by handing back the same list of ids it
        // was given.
        return ids -> {
            taskQueueRecorIdsSaver.save(ids);
            return ids;
        };
    }

    @Bean
    public RecordRefresher recordRefresher() {
        // The refresher receives the database specifics, a static value of 20_000, its own
        // transaction template, the procedure invalidator and the task-queue saver defined above.
        return new RecordRefresher(
                queryFactory.getDbSpecifics(),
                StaticProvider.of(20_000),
                notAutoCommittingJdbcTemplate,
                defaultTransactionTemplateFactory.get(),
                dbProcInvalidator,
                taskQueueRefreshRecorIdsSaver()
        );
    }

    @EventListener(ApplicationReadyEvent.class)
    public void registerModule() {
        // String ids become RecordAutoSavingPolicyRequest values through its codebook, and become
        // UserInteractionRecordEditation objects through recordEditationRepository().
        converterRegisterer
                .registerForStringId(RecordAutoSavingPolicyRequest.class, RecordAutoSavingPolicyRequest.CODEBOOK)
                .registerForStringId(UserInteractionRecordEditation.class, recordEditationRepository());
        // Permissions are registered only after the converters, and only once the
        // application-ready event has fired.
        registerPermissions();
    }

    private void registerPermissions() {
        // editFond passes only when the user holds ROLE_LIBRARIAN and the fond is among their
        // editable fonds. When it refuses, the reason names the fond and lists the editable fond
        // ids joined by ", "; for example, editable fonds 1 and 3 give "… You can edit only 1, 3".
        PermissionResolver<Fond> editFond = PermissionResolver.and(permissionFactory.currentEvidedAuthenticActiveWithAllRoles("ROLE_LIBRARIAN"), (auth, ctx, fond) -> {
            List<Fond> editableFonds = currentAuthEditableFondsLoader.getAllByAuth(auth, ctx);
            return PermissionResult
                    .ifCan(editableFonds.contains(fond), auth)
                    .withReasonWhenForbid(ofTexts(
                            ofNative("You dont have permission to edit fond"),
                            fond.getText(),
                            ofNative("You can edit only"),
                            ofNative(StringUtil.listToStringOfIds(editableFonds, ", "))
                            ).withSpaceDelimiter()
                    );
        });
        // Creating any record is allowed when either catalog action, 2201 or 7201, is permitted.
        permissionRegistry.add(RECORD_CREATE_ANY, PermissionResolver.or(
                permissionFactory.currentEvidedAuthenticEditWithCatalogLicencedAction(2201),
                permissionFactory.currentEvidedAuthenticEditWithCatalogLicencedAction(7201)
        ));
        // Every kind first has to pass RECORD_CREATE_ANY; a refusal from it is returned as it is.
        permissionRegistry.add(RECORD_CREATE_OF_KIND, (auth, ctx, kind) -> {
            PermissionResult createAnyRecordPerm = this.permissionRegistry.getLazy(RecordSecurityActions.RECORD_CREATE_ANY).can(auth, ctx, null);
            if (createAnyRecordPerm.forbidden()) return createAnyRecordPerm;
            // Only the exact string "authority" takes the authority path. "document" and any other
            // value go down the document path below.
            if (kind.equals("authority")) {
                PermissionResult authorityCreateAction = permissionFactory.currentEvidedAuthenticEditWithCatalogLicencedAction(7201).can(auth, ctx, null);
                if (authorityCreateAction.forbidden()) return authorityCreateAction;
                // Even when action 7201 is allowed, the user needs at least one editable authority
                // fond.
                if (currentAuthEditableFondsLoader.getAllByAuth(auth, ctx).stream().noneMatch(FondTypeResolver::isAuthorityFond))
                    return PermissionResult.cannot(auth, ofNative("You dont have user permission (in Verbis) to edit any authority fond"));
                return PermissionResult.allow();
            }
            PermissionResult documentCreateAction = permissionFactory.currentEvidedAuthenticEditWithCatalogLicencedAction(2201).can(auth, ctx, null);
            if (documentCreateAction.forbidden()) return documentCreateAction;
            // The document path mirrors the authority one, with action 2201 and at least one
            // editable document fond.
            if (currentAuthEditableFondsLoader.getAllByAuth(auth, ctx).stream().noneMatch(FondTypeResolver::isDocumentFond))
                return PermissionResult.cannot(auth, ofNative("You dont have user permission (in Verbis) to edit any document fond"));
            return PermissionResult.allow();
        });
        // Fixed to kind "document", so the subject object is ignored.
        permissionRegistry.add(RECORD_CREATE_OF_DOCUMENT_FOND, (auth, ctx, o) ->
                permissionRegistry.getLazy(RecordSecurityActions.RECORD_CREATE_OF_KIND).can(auth, ctx, "document")
        );
        // Fixed to kind "authority"; the subject object is ignored here too.
        permissionRegistry.add(RECORD_CREATE_OF_AUTHORITY_FOND, (auth, ctx, o) ->
                permissionRegistry.getLazy(RecordSecurityActions.RECORD_CREATE_OF_KIND).can(auth, ctx, "authority")
        );
        permissionRegistry.add(RECORD_CREATE_OF_FOND, PermissionResolver.and(
                (auth, ctx, fond) -> {
                    // Any fond that is not a document fond is checked as an authority kind. Both
                    // this kind check and editFond must pass, so rights for the kind are not
                    // enough if the fond is not in the user's editable list.
                    String subkind = isDocumentFond(fond) ? "document" : "authority";
                    return permissionRegistry.getLazy(RecordSecurityActions.RECORD_CREATE_OF_KIND).can(auth, ctx, subkind);
                },
                editFond
        ));

        // Saving a draft needs only an active, authenticated user and no fond or record checks.
        permissionRegistry.add(RECORD_DRAFT_SAVE, permissionFactory.currentEvidedAuthenticActive());
        // Publishing a record checks create rights on that record's fond.
        permissionRegistry.add(RECORD_PUBLISH, PermissionResolver.adaptingSubject(Record::getFond, permissionRegistry.getLazy(RECORD_CREATE_OF_FOND)));
        // A draft of a fond is allowed either with full create rights for that fond or with
        // ROLE_READER alone.
        permissionRegistry.add(RECORD_CREATE_DRAFT_OF_FOND, PermissionResolver.or(
                permissionRegistry.getLazy(RecordSecurityActions.RECORD_CREATE_OF_FOND),
                permissionFactory.currentEvidedAuthenticActiveWithAllRoles("ROLE_READER")
        ));
        permissionRegistry.add(RECORD_LOCK_OR_UNLOCK, PermissionResolver.and(
                PermissionResolver.adaptingSubject(Record::getFond, (auth, ctx, fond) -> {
                    // Document fonds check action 2202 and all other fonds check 7202; the fond
                    // must also pass editFond.
                    val actionId = isDocumentFond(fond) ? 2202 : 7202;
                    return permissionFactory.currentEvidedAuthenticEditWithCatalogLicencedAction(actionId).can(auth, ctx, null);
                }),
                PermissionResolver.adaptingSubject(Record::getFond, editFond)
        ));

        permissionRegistry.add(RECORD_EDIT_FAST, PermissionResolver.and(
                (auth, ctx, record) -> recordLockedContextualPredicate().getOn(record, ctx) ? PermissionResult.disallowedState(ofNative("Record is locked")) : PermissionResult.allow(),
                PermissionResolver.adaptingSubject(Record::getFond, (auth, ctx, fond) -> {
                    val actionId = isDocumentFond(fond) ? 2202 : 7202;
                    return permissionFactory.currentEvidedAuthenticEditWithCatalogLicencedAction(actionId)
                            .can(auth, ctx, null);
                }),
                PermissionResolver.adaptingSubject(Record::getFond, editFond)
        ));

        permissionRegistry.add(RECORD_EDIT, PermissionResolver.and(
                (auth, ctx, record) -> !record.isDeleted() ? PermissionResult.allow() : PermissionResult.pointless(ofNative("Record is already deleted")),
                permissionRegistry.getLazy(RECORD_EDIT_FAST),
                currentEvidedAuthenticActiveLibrarianWithSufficientEditLevelToEditRecord(),
                editedRecordHasHoldingsOnEditableDepartmentsOfCurrentCtxSubtree()
        ));

        permissionRegistry.add(RECORD_HOLDING_DELETE_OF_RECORD, PermissionResolver.and(
                (auth, ctx, record) -> !record.isDeleted() ? PermissionResult.allow() : PermissionResult.pointless(ofNative("Record is already deleted")),
                PermissionResolver.or(
                        (auth, ctx, record) -> !record.isActive() ? PermissionResult.allow() : PermissionResult.forbid(),
                        PermissionResolver.and((auth, ctx, record) -> {
                            val actionId = isDocumentFond(record) ? 2204 : 7204;
                            return permissionFactory.currentEvidedAuthenticEditWithCatalogLicencedAction(actionId).can(auth, ctx, null);
                        }, PermissionResolver.adaptingSubject(Record::getFond, editFond))
                )
        ));
        permissionRegistry.add(RECORD_HOLDING_DISCARD_OF_RECORD, PermissionResolver.and(
                (auth, ctx, record) -> !record.isDeleted() ? PermissionResult.allow() : PermissionResult.pointless(ofNative("Record is already deleted")),
                PermissionResolver.or(
                        (auth, ctx, record) -> !record.isActive() ? PermissionResult.allow() : PermissionResult.forbid(),
                        (auth, ctx, record) -> {
                            val actionId = isDocumentFond(record) ? 2204 : 7204;
                            return permissionFactory.currentEvidedAuthenticEditWithCatalogLicencedAction(actionId).can(auth, ctx, null);
                        }
                )
        ));

        // The holding is replaced by its record, loaded through nonDetailedRichRecordLoader,
        // before the record-level rule runs.
        permissionRegistry.add(RECORD_HOLDING_DELETE, PermissionResolver.adaptingSubject(
                (RecordHolding holding) -> nonDetailedRichRecordLoader.getById(holding.getRecordId()),
                permissionRegistry.getLazy(RECORD_HOLDING_DELETE_OF_RECORD)
        ));
        // The same holding-to-record mapping as above, checked against the discard rule.
        permissionRegistry.add(RECORD_HOLDING_DISCARD, PermissionResolver.adaptingSubject(
                (RecordHolding holding) -> nonDetailedRichRecordLoader.getById(holding.getRecordId()),
                permissionRegistry.getLazy(RECORD_HOLDING_DISCARD_OF_RECORD)
        ));

        // The source of a merge has to meet the holding-delete rules for its record.
        permissionRegistry.add(RECORD_MERGE_FROM, permissionRegistry.getLazy(RECORD_HOLDING_DELETE_OF_RECORD));// source record
        // The destination of a merge has to meet the full edit rules.
        permissionRegistry.add(RECORD_MERGE_TO, permissionRegistry.getLazy(RECORD_EDIT));// destination record
    }

    /**
     * Access is allowed only if at least one of the user's editor accounts in this context has an
     * edit level as good as the record's last edit level or better.
     */
    private PermissionResolver<Record> currentEvidedAuthenticActiveLibrarianWithSufficientEditLevelToEditRecord() {
        // Holding ROLE_LIBRARIAN is required first; the edit-level comparison runs only alongside
        // it.
        return PermissionResolver.and(
                permissionFactory.currentEvidedAuthenticActiveWithAllRoles("ROLE_LIBRARIAN"),
                (auth, ctx, record) -> {
                    // The stream is consumed once by noneMatch below. A user with no editor
                    // accounts in this context makes noneMatch true and is therefore refused.
                    Stream<EditorAccount> editorAccounts = auth.getActiveUser().roleStreamOn(EditorAccount.class, ctx);
                    EditLevel lastRecordEditLevel = recordEditLevelProvider.getRecordEditLevel(record);
                    // A single account with a better level is enough to allow the edit. For
                    // example, accounts at two levels where only one beats the record's level
                    // still pass.
                    if (editorAccounts.noneMatch(editorAccount -> editorAccount.getEditLevel().isBetterThan(lastRecordEditLevel))) {
                        return PermissionResult.cannot(auth, ofNative("Record (" + record.getId() + ") is locked (You have not sufficient edit level to edit/delete record)"));
                    }
                    return PermissionResult.allow();
                }
        );
    }

    private PermissionResolver<Record> editedRecordHasHoldingsOnEditableDepartmentsOfCurrentCtxSubtree() {
        return (auth, ctx, record) -> {
            // A record without any holdings is allowed straight away, with no department check.
            List<Department> recordHoldingDepartments = ListUtil.convert(recordHoldingLoader.getAllByRecordId(record.getId()), RecordHolding::getDepartment);
            if (recordHoldingDepartments.isEmpty()) return PermissionResult.allow();
            List<Department> ctxFamilyDepartments = contextHierarchyLoader.getAllByScope(ctx, HierarchyLoadScope.FAMILY);
            // Only holding departments inside the context's FAMILY hierarchy are considered. For
            // example, holdings in A and B with a family of B and C leave just B.
            List<Department> ctxFilteredHoldingDepartments = ListUtil.intersection(recordHoldingDepartments, ctxFamilyDepartments);
            if (ctxFilteredHoldingDepartments.isEmpty()) {
                // The refusal text lists the record id, its holding departments and the context
                // family so the mismatch can be seen.
                return PermissionResult.cannot(auth, Texts.ofNative("You cannot edit record %s which does not have any holding on your editable departments (recordHoldingCtx: %s, ctxFamilyDepartments: %s)".formatted(
                        record.getId(),
                        recordHoldingDepartments.toString(),
                        ctxFamilyDepartments.toString()
                )));
            }
            // The remaining departments are passed as the subjects of an or-combination of the
            // department edit permission.
            return PermissionResolver.orSubjects(
                    this.permissionFactory.editSubjectWithDepartment(),
                    auth,
                    ctx,
                    ctxFilteredHoldingDepartments
            );
        };
    }

}
