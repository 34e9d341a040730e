/*
 * Spring configuration that wires the record field loading stack from injected database, settings,
 * transaction and cache services. Field types come from table entities plus built-in prefab types;
 * they are cached and fall back to an unknown type for undefined ids. On top of them sit the
 * per-fond editable field types, the metadata resolver and the search and sort codebooks. The
 * legacy and new field loaders each convert stored rows to topfields and then to Fields, and both
 * get the same recursive, read-only transactional wrapper. Bean methods call each other directly;
 * with @Configuration's default bean-method proxying, such calls return the container's single
 * instance.
 */
package cz.sollania.portaro.record;

import cz.sollania.portaro.commons.cache.CacheService;
import cz.sollania.portaro.commons.date.StringToDateRangeConverter;
import cz.sollania.portaro.commons.health.HealthSetter;
import cz.sollania.portaro.commons.date.TimezonedStringToDatetimeRangeConverter;
import cz.sollania.portaro.commons.object.CompositeAllValuesProvider;
import cz.sollania.portaro.commons.object.LabeledIdentified;
import cz.sollania.portaro.commons.object.LabeledValuesGroup;
import cz.sollania.portaro.commons.object.Provider;
import cz.sollania.portaro.commons.object.repo.AllValuesProvidedCodebook;
import cz.sollania.portaro.commons.object.repo.ByIdLoadable;
import cz.sollania.portaro.commons.object.repo.Codebook;
import cz.sollania.portaro.commons.object.repo.IdAndOptIdAndIdsLoadable;
import cz.sollania.portaro.commons.util.ListUtil;
import cz.sollania.portaro.config.CodebookLoaderBuilderFactory;
import cz.sollania.portaro.database.DbObjectExtractor;
import cz.sollania.portaro.datatype.DatatypedAcceptableValuesRegistry;
import cz.sollania.portaro.datatype.ScalarDatatype;
import cz.sollania.portaro.hierarchy.InheritanceLoader;
import cz.sollania.portaro.database.DbSpecifics;
import cz.sollania.portaro.marcxml.MarcConstants;
import cz.sollania.portaro.record.detail.CodebookDelegatingFieldTypeLoader;
import cz.sollania.portaro.record.detail.Field;
import cz.sollania.portaro.record.detail.FieldAcceptableValuesResolver;
import cz.sollania.portaro.record.detail.FieldStorageBehaviourResolver;
import cz.sollania.portaro.record.detail.FieldType;
import cz.sollania.portaro.record.detail.FieldTypeEntityToPrefabFieldTypeConverter;
import cz.sollania.portaro.record.detail.FieldTypeId;
import cz.sollania.portaro.record.detail.FieldTypeLoader;
import cz.sollania.portaro.record.detail.FieldTypes;
import cz.sollania.portaro.record.detail.IndicatorType;
import cz.sollania.portaro.record.detail.PrefabFieldType;
import cz.sollania.portaro.record.detail.PrefabsToFieldTypesConvertingLoader;
import cz.sollania.portaro.record.detail.SpringDbIndicatorTypeLoader;
import cz.sollania.portaro.record.detail.TransferType;
import cz.sollania.portaro.record.detail.UnknownFieldTypeFactory;
import cz.sollania.portaro.record.detail.data.FieldTypeEntity;
import cz.sollania.portaro.record.detail.fn.Formulas;
import cz.sollania.portaro.record.detail.resolver.FieldMetadataResolver;
import cz.sollania.portaro.record.detail.resolver.FieldMetadataResolvingsCache;
import cz.sollania.portaro.record.detail.value.FieldValueConverterFactory;
import cz.sollania.portaro.record.edit.DefaultRecordEntryFieldTypeIdResolver;
import cz.sollania.portaro.record.edit.EntityFondedFieldSettingLoader;
import cz.sollania.portaro.record.edit.FieldTypesByFondLoader;
import cz.sollania.portaro.record.edit.RecordEntryFieldTypeIdResolver;
import cz.sollania.portaro.record.edit.RefholdersAddingFondedFieldTypeEntityLoader;
import cz.sollania.portaro.record.edit.SpringDbEditableFieldTypesByFondLoader;
import cz.sollania.portaro.record.edit.SpringDbFondedFieldTypeEntityLoader;
import cz.sollania.portaro.record.fond.Fond;
import cz.sollania.portaro.record.load.EntitiesToLegacyRecordFieldsConverter;
import cz.sollania.portaro.record.load.EntitiesToRecordFieldsConverter;
import cz.sollania.portaro.record.load.LegacyRecordFieldEntity;
import cz.sollania.portaro.record.load.LegacyRecordFieldEntityLoader;
import cz.sollania.portaro.record.load.LegacyRecordFieldsToFieldsConverter;
import cz.sollania.portaro.record.load.LegacyRecordTopfield;
import cz.sollania.portaro.record.load.NewRecordFieldEntityLoader;
import cz.sollania.portaro.record.load.RecordField;
import cz.sollania.portaro.record.load.RecordFieldEntity;
import cz.sollania.portaro.record.load.RecordFieldEntityRowMapper;
import cz.sollania.portaro.record.load.RecordFieldLoader;
import cz.sollania.portaro.record.load.RecordFieldsLoader;
import cz.sollania.portaro.record.load.RecordFieldsToFieldsConverter;
import cz.sollania.portaro.record.load.RecursiveRecordFieldsLoader;
import cz.sollania.portaro.record.load.ResultConvertingRecordFieldLoader;
import cz.sollania.portaro.record.load.TransactionalRecordFieldsLoader;
import cz.sollania.portaro.record.search.restriction.FieldTypeSearchField;
import cz.sollania.portaro.record.search.restriction.FieldTypeSortItem;
import cz.sollania.portaro.record.search.restriction.RecursiveFieldTypesToSearchFieldsConverter;
import cz.sollania.portaro.record.search.restriction.RecursiveFieldTypesToSortFieldsConverter;
import cz.sollania.portaro.record.sequence.RecordSequenceProvider;
import cz.sollania.portaro.serialcode.RootSerialCodeMatcher;
import cz.sollania.portaro.setting.SettingLoader;
import cz.sollania.portaro.sql.generator.QueryFactory;
import cz.sollania.portaro.tx.TransactionTemplateFactory;

import java.beans.ConstructorProperties;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.function.Function;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.core.convert.converter.Converter;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcOperations;

/**
 * Record field loading shared by the record configs: the legacy (kat tables) and new (record_field) field loaders,
 * the converters of stored field strings, record-fond pairs and the entry field resolver.
 */
@Configuration
@RequiredArgsConstructor(onConstructor = @__(@ConstructorProperties({"jdbcTemplate", "queryFactory", "fondLoader", "readonlyTransactionTemplateFactory", "databaseColumnsTimeZoneProvider", "dbSpecifics", "settingLoader", "codebookLoaderBuilderFactory", "defaultTransactionTemplateFactory", "rootSerialCodeMatcher", "enabledFondInheritanceLoader", "fallbackingScalarDatatypeLoader", "allDatatypeToAllValuesProviderMap", "defValAcceptableValuesGroupLoader", "cacheService"})))
public class RecordLoadCommonConfig {

    @NonNull private final NamedParameterJdbcOperations jdbcTemplate;
    @NonNull private final QueryFactory queryFactory;
    // The fondLoader parameter of fieldMetadataResolver shadows this field; inside that method the
    // name means the injected Codebook, not this loader.
    @NonNull private final ByIdLoadable<Fond, Integer> fondLoader;
    // The read-only template factory backs the loaders and the record-fond pairs loader. The
    // default factory below is used only for the record sequence provider of the formulas.
    @NonNull private final TransactionTemplateFactory readonlyTransactionTemplateFactory;
    // Zone in which date-time strings stored in record fields are read. It is fetched from the
    // provider at each conversion, not once at startup.
    @NonNull private final Provider<@NonNull ZoneId> databaseColumnsTimeZoneProvider;
    @NonNull private final DbSpecifics dbSpecifics;
    @NonNull private final SettingLoader settingLoader;
    @NonNull private final CodebookLoaderBuilderFactory codebookLoaderBuilderFactory;
    @NonNull private final TransactionTemplateFactory defaultTransactionTemplateFactory;
    @NonNull private final RootSerialCodeMatcher rootSerialCodeMatcher;
    @NonNull private final InheritanceLoader<Fond> enabledFondInheritanceLoader;
    @NonNull private final ByIdLoadable<ScalarDatatype, String> fallbackingScalarDatatypeLoader;
    @NonNull private final DatatypedAcceptableValuesRegistry allDatatypeToAllValuesProviderMap;
    @NonNull private final ByIdLoadable<LabeledValuesGroup<LabeledIdentified<String>>, String> defValAcceptableValuesGroupLoader;
    @NonNull private final CacheService cacheService;

    @Bean
    public UnknownFieldTypeFactory unknownFieldTypeFactory() {
        // The unknown field type factory gets the UNKNOWN_FIELD_TYPE_CREATION_DISABLED_FOR setting
        // as a provider taken at root level, not as a fixed value.
        return new UnknownFieldTypeFactory(new FieldStorageBehaviourResolver(), TransferType.DEFAULT_PROVIDER, settingLoader.getOnRootProvider(RecordSettingKeys.UNKNOWN_FIELD_TYPE_CREATION_DISABLED_FOR));
    }

    @Bean
    public Codebook<IndicatorType, FieldTypeId> indicatorTypeLoader() {
        // Indicator types of def_dokindik (flag false) and def_autindik (flag true) are merged
        // into one codebook. That codebook is statically cached under the simple class name of
        // IndicatorType.
        return codebookLoaderBuilderFactory.create()
                .providedBy(CompositeAllValuesProvider.of(
                        new SpringDbIndicatorTypeLoader(jdbcTemplate, queryFactory, false, "def_dokindik"),
                        new SpringDbIndicatorTypeLoader(jdbcTemplate, queryFactory, true, "def_autindik")))
                .staticCached(IndicatorType.class.getSimpleName())
                .build();
    }

    /**
     * Field types of table field_type (with generated refholders) and the built-in ones of {@link FieldTypes};
     * an undefined top field id gives an unknown field type.
     */
    @Bean
    public FieldTypeLoader fieldTypeLoader() {
        // A single Formulas instance is shared by the prefab converter and the field types loader
        // below, so both use the same sequence provider.
        var formulas = new Formulas(new RecordSequenceProvider(jdbcTemplate, defaultTransactionTemplateFactory.get()), defValAcceptableValuesGroupLoader);
        var toPrefabsConverter = new FieldTypeEntityToPrefabFieldTypeConverter(fondLoader, enabledFondInheritanceLoader, rootSerialCodeMatcher, Collections.emptyMap(), Collections.emptyMap(), formulas);
        var fieldTypeEntityLoader = codebookLoaderBuilderFactory.create().providedByJpa(FieldTypeEntity.class).build();
        // Table-defined prefabs come first, followed by the eleven built-in ones. The list is only
        // assembled when the codebook calls the supplier, not while this bean is created.
        Codebook<PrefabFieldType, FieldTypeId> prefabLoader = AllValuesProvidedCodebook.ofIdentified(() -> ListUtil.concat(
                toPrefabsConverter.convert(fieldTypeEntityLoader.getAll()),
                List.of(FieldTypes.AUTHORITY_LEADER_PREFAB_FIELD_TYPE, FieldTypes.DOCUMENT_LEADER_PREFAB_FIELD_TYPE, FieldTypes.NATIVE_NAME_PREFAB_FIELD_TYPE,
                        FieldTypes.FOND_PREFAB_FIELD_TYPE, FieldTypes.RECORD_ID_PREFAB_FIELD_TYPE, FieldTypes.DOCUMENT_KINDED_ID_PREFAB_FIELD_TYPE,
                        FieldTypes.AUTHORITY_KINDED_ID_PREFAB_FIELD_TYPE, FieldTypes.USER_PREFAB_FIELD_TYPE, FieldTypes.TOC_PREFAB_FIELD_TYPE,
                        FieldTypes.TOC_URL_PREFAB_FIELD_TYPE, FieldTypes.TOC_VALUE_PREFAB_FIELD_TYPE)));
        // One acceptable values resolver serves both the value converter factory and the field
        // types loader.
        var acceptableValuesResolver = new FieldAcceptableValuesResolver(allDatatypeToAllValuesProviderMap, defValAcceptableValuesGroupLoader);
        // indicatorTypeLoader() and unknownFieldTypeFactory() return the container's singletons
        // here, so these are the same instances other beans receive.
        var fieldTypesLoader = new PrefabsToFieldTypesConvertingLoader(prefabLoader, new FieldValueConverterFactory(acceptableValuesResolver, indicatorTypeLoader()),
                acceptableValuesResolver, new FieldStorageBehaviourResolver(), fallbackingScalarDatatypeLoader, formulas, unknownFieldTypeFactory());
        // Converted field types are cached statically under FieldType's simple name. An id the
        // cache does not hold is parsed as a FieldTypeId and answered with an unknown datafield
        // type instead of an error.
        Codebook<FieldType<?>, String> fieldTypeCodebook = codebookLoaderBuilderFactory.create()
                .providedBy(fieldTypesLoader)
                .staticCached(FieldType.class.getSimpleName())
                .fallbackWhenNotFoundById(id -> unknownFieldTypeFactory().createUnknownDatafieldType(FieldTypeId.parse(id)))
                .build();
        // The delegating loader gets the same unknown type factory as the fallback above.
        return new CodebookDelegatingFieldTypeLoader(fieldTypeCodebook, unknownFieldTypeFactory());
    }

    /**
     * Editable field types of each fond from its style rows (tables styly, def_fond).
     */
    @Bean({"editableFieldTypesByFondLoader", "fieldTypesByFondLoader"})
    public FieldTypesByFondLoader editableFieldTypesByFondLoader() {
        // Registered with the cache service so that the service's cleaning reaches this loader's
        // cached field types.
        var bean = new SpringDbEditableFieldTypesByFondLoader(fondedFieldSettingLoader(), fieldTypeLoader(), unknownFieldTypeFactory());
        cacheService.registerCleaner(bean);
        return bean;
    }

    // Not a bean, so each call builds a new loader chain: once for the editable loader and once
    // more for the metadata resolver. Fonded entity rows are read in a read-only transaction, then
    // get refholders added using the field type loader.
    private EntityFondedFieldSettingLoader fondedFieldSettingLoader() {
        var fondedEntityLoader = new RefholdersAddingFondedFieldTypeEntityLoader(new SpringDbFondedFieldTypeEntityLoader(jdbcTemplate, queryFactory, readonlyTransactionTemplateFactory.get()), fieldTypeLoader());
        return new EntityFondedFieldSettingLoader(fondedEntityLoader, fondLoader);
    }

    @Bean
    public FieldMetadataResolvingsCache fieldMetadataResolvingsCache() {
        // Registered as a cleaner so the cache service can clear the cached resolvings.
        var bean = new FieldMetadataResolvingsCache();
        cacheService.registerCleaner(bean);
        return bean;
    }

    // Combines fonded settings, the editable field types, fond expansion, the entry field resolver
    // and its cache. The fond codebook and health setter come from this method's parameters.
    @Bean
    public FieldMetadataResolver fieldMetadataResolver(@NonNull Function<Fond, List<Fond>> historicallyAssignableFondsExpander,
                                                       @NonNull Codebook<Fond, Integer> fondLoader,
                                                       @NonNull HealthSetter fieldTypeHealthIndicator) {
        return new FieldMetadataResolver(fondedFieldSettingLoader(), editableFieldTypesByFondLoader(), historicallyAssignableFondsExpander,
                recordEntryFieldTypeIdResolver(), fieldMetadataResolvingsCache(), fondLoader, fieldTypeHealthIndicator);
    }

    /**
     * Value, link and origin search fields of all field types (with their subfield types).
     */
    @Bean
    public Codebook<FieldTypeSearchField, String> fieldTypeSearchFieldLoader() {
        // Search fields come from fieldTypeLoader().getAll() each time the supplier is called, so
        // they follow the cached field types.
        var converter = new RecursiveFieldTypesToSearchFieldsConverter();
        return AllValuesProvidedCodebook.ofIdentified(() -> converter.convert(fieldTypeLoader().getAll()));
    }

    /**
     * Ascending and descending sort items of all field types (with their subfield types).
     */
    @Bean
    public Codebook<FieldTypeSortItem, String> fieldTypeSortItemLoader() {
        // Same pattern as the search fields: sort items are rebuilt from all field types whenever
        // the supplier runs.
        var converter = new RecursiveFieldTypesToSortFieldsConverter();
        return AllValuesProvidedCodebook.ofIdentified(() -> converter.convert(fieldTypeLoader().getAll()));
    }

    @Bean
    public Converter<@NonNull String, @NonNull Instant> recordFieldStringToInstantConverter() {
        // Reverse of the InstantToStringConverter the record saver writes field values with: the date and the time of
        // day in the database columns' zone (StringToInstantConverter reads the date alone, at the start of the day).
        return source -> LocalDateTime.parse(source, MarcConstants.MARCXML_INSTANT_FORMATTER).atZone(databaseColumnsTimeZoneProvider.get()).toInstant();
    }

    @Bean
    public StringToDateRangeConverter recordFieldStringToDateRangeConverter() {
        // Range converters in the internal format; the legacy field converter uses both of them
        // together with the instant converter above.
        return StringToDateRangeConverter.ofInternalFormat();
    }

    @Bean
    public TimezonedStringToDatetimeRangeConverter recordFieldStringToDatetimeRangeConverter() {
        return TimezonedStringToDatetimeRangeConverter.ofInternalFormat();
    }

    @Bean
    public IdAndOptIdAndIdsLoadable<RecordIdFondPair, UUID> recordFondPairsLoader() {
        // Pairs records with their fonds by record UUID, inside a read-only transaction. Both
        // field loaders below take it.
        return new SpringDbRecordFondPairsByIdsLoader(jdbcTemplate, queryFactory, fondLoader, readonlyTransactionTemplateFactory.get());
    }

    @Bean
    public RecordEntryFieldTypeIdResolver recordEntryFieldTypeIdResolver() {
        return new DefaultRecordEntryFieldTypeIdResolver();
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    @Bean
    public RecordFieldsLoader legacyRecordFieldsLoader() {
        // Legacy chain: LegacyRecordFieldEntityLoader reads rows that are grouped into legacy
        // topfields, then turned into Fields. That last step uses record-fond pairs, per-fond
        // field types and the three date converters.
        var entitiesLoader = new LegacyRecordFieldEntityLoader(jdbcTemplate, queryFactory);
        var topfieldsLoader = new ResultConvertingRecordFieldLoader<LegacyRecordFieldEntity, LegacyRecordTopfield<?>>(entitiesLoader, new EntitiesToLegacyRecordFieldsConverter());
        var toFieldsConverter = new LegacyRecordFieldsToFieldsConverter(
                recordFondPairsLoader(),
                editableFieldTypesByFondLoader(),
                recordFieldStringToInstantConverter(),
                recordFieldStringToDateRangeConverter(),
                recordFieldStringToDatetimeRangeConverter()
        );
        // The raw List cast passes the wildcard-typed topfield list to the converter, which is why
        // the method suppresses unchecked and rawtypes warnings.
        var fieldsLoader = new ResultConvertingRecordFieldLoader<LegacyRecordTopfield<?>, Field<?>>(topfieldsLoader, topfields -> toFieldsConverter.apply((List) topfields));
        return recursiveTransactional(fieldsLoader);
    }

    @Bean
    public RecordFieldsLoader newRecordFieldsLoader() {
        // New chain: rows are read through a row mapper whose object extraction depends on the
        // database specifics.
        var entitiesLoader = new NewRecordFieldEntityLoader(jdbcTemplate, queryFactory, new RecordFieldEntityRowMapper(new DbObjectExtractor(dbSpecifics)));
        // Entities become RecordFields using record-fond pairs and per-fond field types; the next
        // step turns those into Fields.
        var recordFieldsLoader = new ResultConvertingRecordFieldLoader<RecordFieldEntity, RecordField>(entitiesLoader, new EntitiesToRecordFieldsConverter(recordFondPairsLoader(), editableFieldTypesByFondLoader()), false); // one topfield of its rows
        var fieldsLoader = new ResultConvertingRecordFieldLoader<RecordField, Field<?>>(recordFieldsLoader, new RecordFieldsToFieldsConverter());
        return recursiveTransactional(fieldsLoader);
    }

    private RecordFieldsLoader recursiveTransactional(@NonNull RecordFieldLoader<Field<?>> fieldsLoader) {
        // Linked records are loaded level by level; the whole load runs in one read-only transaction.
        var recursive = new RecursiveRecordFieldsLoader(fieldsLoader, editableFieldTypesByFondLoader(), recordEntryFieldTypeIdResolver());
        return new TransactionalRecordFieldsLoader(recursive, readonlyTransactionTemplateFactory.get());
    }
}
