package cz.sollania.portaro.record;

import cz.sollania.portaro.commons.date.StringToDateRangeConverter;
import cz.sollania.portaro.commons.date.StringToInstantConverter;
import cz.sollania.portaro.commons.date.TimezonedStringToDatetimeRangeConverter;
import cz.sollania.portaro.commons.object.Provider;
import cz.sollania.portaro.commons.object.repo.ByIdLoadable;
import cz.sollania.portaro.commons.object.repo.IdAndOptIdAndIdsLoadable;
import cz.sollania.portaro.database.DbObjectExtractor;
import cz.sollania.portaro.database.DbSpecifics;
import cz.sollania.portaro.marcxml.MarcConstants;
import cz.sollania.portaro.record.detail.Field;
import cz.sollania.portaro.record.edit.DefaultRecordEntryFieldTypeIdResolver;
import cz.sollania.portaro.record.edit.FieldTypesByFondLoader;
import cz.sollania.portaro.record.edit.RecordEntryFieldTypeIdResolver;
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
import cz.sollania.portaro.sql.generator.QueryFactory;
import cz.sollania.portaro.tx.TransactionTemplateFactory;

import java.beans.ConstructorProperties;
import java.time.Instant;
import java.time.ZoneId;
import java.util.List;
import java.util.UUID;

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
@RequiredArgsConstructor(onConstructor = @__(@ConstructorProperties({"jdbcTemplate", "queryFactory", "fondLoader", "readonlyTransactionTemplateFactory", "databaseColumnsTimeZoneProvider", "dbSpecifics", "editableFieldTypesByFondLoader"})))
public class RecordLoadCommonConfig {

    @NonNull private final NamedParameterJdbcOperations jdbcTemplate;
    @NonNull private final QueryFactory queryFactory;
    @NonNull private final ByIdLoadable<Fond, Integer> fondLoader;
    @NonNull private final TransactionTemplateFactory readonlyTransactionTemplateFactory;
    @NonNull private final Provider<@NonNull ZoneId> databaseColumnsTimeZoneProvider;
    @NonNull private final DbSpecifics dbSpecifics;
    @NonNull private final FieldTypesByFondLoader editableFieldTypesByFondLoader;

    @Bean
    public Converter<@NonNull String, @NonNull Instant> recordFieldStringToInstantConverter() {
        // Reverse of the InstantToStringConverter the record saver writes field values with.
        return StringToInstantConverter.withoutIsoFallback(databaseColumnsTimeZoneProvider, MarcConstants.MARCXML_INSTANT_FORMATTER);
    }

    @Bean
    public StringToDateRangeConverter recordFieldStringToDateRangeConverter() {
        return StringToDateRangeConverter.ofInternalFormat();
    }

    @Bean
    public TimezonedStringToDatetimeRangeConverter recordFieldStringToDatetimeRangeConverter() {
        return TimezonedStringToDatetimeRangeConverter.ofInternalFormat();
    }

    @Bean
    public IdAndOptIdAndIdsLoadable<RecordIdFondPair, UUID> recordFondPairsLoader() {
        return new SpringDbRecordFondPairsByIdsLoader(jdbcTemplate, queryFactory, fondLoader, readonlyTransactionTemplateFactory.get());
    }

    @Bean
    public RecordEntryFieldTypeIdResolver recordEntryFieldTypeIdResolver() {
        return new DefaultRecordEntryFieldTypeIdResolver();
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    @Bean
    public RecordFieldsLoader legacyRecordFieldsLoader() {
        var entitiesLoader = new LegacyRecordFieldEntityLoader(jdbcTemplate, queryFactory);
        var topfieldsLoader = new ResultConvertingRecordFieldLoader<LegacyRecordFieldEntity, LegacyRecordTopfield<?>>(entitiesLoader, new EntitiesToLegacyRecordFieldsConverter());
        var toFieldsConverter = new LegacyRecordFieldsToFieldsConverter(
                recordFondPairsLoader(),
                editableFieldTypesByFondLoader,
                recordFieldStringToInstantConverter(),
                recordFieldStringToDateRangeConverter(),
                recordFieldStringToDatetimeRangeConverter()
        );
        var fieldsLoader = new ResultConvertingRecordFieldLoader<LegacyRecordTopfield<?>, Field<?>>(topfieldsLoader, topfields -> toFieldsConverter.apply((List) topfields));
        return recursiveTransactional(fieldsLoader);
    }

    @Bean
    public RecordFieldsLoader newRecordFieldsLoader() {
        var entitiesLoader = new NewRecordFieldEntityLoader(jdbcTemplate, queryFactory, new RecordFieldEntityRowMapper(new DbObjectExtractor(dbSpecifics)));
        var recordFieldsLoader = new ResultConvertingRecordFieldLoader<RecordFieldEntity, RecordField>(entitiesLoader, new EntitiesToRecordFieldsConverter(recordFondPairsLoader(), editableFieldTypesByFondLoader));
        var fieldsLoader = new ResultConvertingRecordFieldLoader<RecordField, Field<?>>(recordFieldsLoader, new RecordFieldsToFieldsConverter());
        return recursiveTransactional(fieldsLoader);
    }

    private RecordFieldsLoader recursiveTransactional(@NonNull RecordFieldLoader<Field<?>> fieldsLoader) {
        // Linked records are loaded level by level; the whole load runs in one read-only transaction.
        var recursive = new RecursiveRecordFieldsLoader(fieldsLoader, editableFieldTypesByFondLoader, recordEntryFieldTypeIdResolver());
        return new TransactionalRecordFieldsLoader(recursive, readonlyTransactionTemplateFactory.get());
    }
}
