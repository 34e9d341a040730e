/*
 * Spring configuration that assembles the OAI-PMH provider. A request flows from the controller
 * into an HTTP handler gated by the "oai-provider" feature, then a Jackson-based handler, then an
 * exception-handling wrapper, then a dispatcher holding one handler per OAI-PMH verb, each wrapped
 * for event logging. The ListIdentifiers and ListRecords handlers share the record-id chunk search
 * bean and keep their harvesting state in resumption tokens that expire after one day. Record
 * bodies are produced per metadata format, either Dublin Core or MARC21. Once the application is
 * ready, string-id converters for verbs and metadata formats are registered.
 */
package cz.sollania.portaro.oai.provider.impl;

import cz.sollania.portaro.batch.ChunkLoader;
import cz.sollania.portaro.search.SingleKeysetPaging;
import cz.sollania.portaro.commons.contextual.ContextIgnoringContextualProvider;
import cz.sollania.portaro.commons.contextual.ContextualProvider;
import cz.sollania.portaro.commons.object.AllValuesProvider;
import cz.sollania.portaro.commons.object.NamedLabeledIdentified;
import cz.sollania.portaro.commons.object.Provider;
import cz.sollania.portaro.commons.object.repo.AllByIdsLoadable;
import cz.sollania.portaro.commons.object.repo.ByIdLoadable;
import cz.sollania.portaro.commons.object.repo.Codebook;
import cz.sollania.portaro.commons.object.repo.IdAndIdsLoadable;
import cz.sollania.portaro.commons.object.repo.IdBase64ingSingleValueRepository;
import cz.sollania.portaro.commons.web.PlaceholderTemplate;
import cz.sollania.portaro.config.ConverterRegisterer;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.department.DepartmentAccessor;
import cz.sollania.portaro.department.SystemInstitution;
import cz.sollania.portaro.event.Eventer;
import cz.sollania.portaro.form.editor2.text.TextValueEditorModifier;
import cz.sollania.portaro.form.property.AcceptableValuesResolver;
import cz.sollania.portaro.licence.FeatureEnabledProvider;
import cz.sollania.portaro.licence.FeatureManager;
import cz.sollania.portaro.oai.model.GetRecordResponse;
import cz.sollania.portaro.oai.model.IdentifyResponse;
import cz.sollania.portaro.oai.model.ListIdentifiersResponse;
import cz.sollania.portaro.oai.model.ListMetadataFormatsResponse;
import cz.sollania.portaro.oai.model.ListRecordsResponse;
import cz.sollania.portaro.oai.model.ListSetsResponse;
import cz.sollania.portaro.oai.provider.OaiProviderController;
import cz.sollania.portaro.oai.provider.handler.EventLoggingVerbHandler;
import cz.sollania.portaro.oai.provider.handler.ExceptionHandlingOaiHandler;
import cz.sollania.portaro.oai.provider.handler.HttpOaiRequestHandler;
import cz.sollania.portaro.oai.provider.handler.JacksonHttpOaiRequestHandler;
import cz.sollania.portaro.oai.provider.handler.OaiHandler;
import cz.sollania.portaro.oai.provider.handler.OaiMetadataFormat;
import cz.sollania.portaro.oai.provider.handler.OaiRequest;
import cz.sollania.portaro.oai.provider.handler.OaiVerbRequest;
import cz.sollania.portaro.oai.provider.handler.OptionallyEnabledLazyHttpOaiRequestHandler;
import cz.sollania.portaro.oai.provider.handler.VerbHandler;
import cz.sollania.portaro.oai.provider.handler.VerbHandlerDispatchingOaiHandler;
import cz.sollania.portaro.oai.provider.impl.record.FormattedRecordResponseConverter;
import cz.sollania.portaro.oai.provider.impl.record.RecordsToOaiDcMetadataMapper;
import cz.sollania.portaro.oai.provider.impl.record.RecordsToOaiMarcMetadataMapper;
import cz.sollania.portaro.oai.provider.impl.record.UpdatedRecordId;
import cz.sollania.portaro.oai.provider.impl.record.UpdatedRecordIdsToOaiHeadersConverter;
import cz.sollania.portaro.oai.provider.impl.record.UpdatedRecordIdsToOaiRecordResponsesConverter;
import cz.sollania.portaro.record.Record;
import cz.sollania.portaro.record.export.ExportedDepartmentSearchHelper;
import cz.sollania.portaro.record.export.RecordExport;
import cz.sollania.portaro.record.export.listener.RecordExportListener;
import cz.sollania.portaro.record.export.marc.RecordsToMarcRecordsMapper;
import cz.sollania.portaro.record.fond.Fond;
import cz.sollania.portaro.record.holding.RecordHoldingLoader;
import cz.sollania.portaro.setting.SettingLoader;
import cz.sollania.portaro.sql.generator.QueryFactory;

import java.beans.ConstructorProperties;
import java.time.Duration;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import lombok.AccessLevel;
import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.experimental.FieldDefaults;
import lombok.extern.slf4j.Slf4j;

import org.springframework.boot.context.event.ApplicationReadyEvent;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Lazy;
import org.springframework.context.event.EventListener;
import org.springframework.core.convert.converter.Converter;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcOperations;

import static cz.sollania.portaro.exemplar.ExemplarSettingKeys.EXEMPLAR_STATUSES_EXPORT;
import static cz.sollania.portaro.oai.provider.handler.OaiMetadataFormat.MARC21;
import static cz.sollania.portaro.oai.provider.handler.OaiMetadataFormat.OAI_DC;
import static cz.sollania.portaro.oai.provider.impl.OaiSettingKeys.AUTHORITY_ID_PATTERN;
import static cz.sollania.portaro.oai.provider.impl.OaiSettingKeys.DOCUMENT_ID_PATTERN;
import static cz.sollania.portaro.oai.provider.impl.OaiSettingKeys.PAGE_SIZE;
import static cz.sollania.portaro.record.export.RecordExportConfig.KINDED_ID_PLACEHOLDER;
import static cz.sollania.portaro.record.export.RecordExportConfig.RECORD_ID_PLACEHOLDER;

@Configuration
@FieldDefaults(level = AccessLevel.PRIVATE, makeFinal = true)
@RequiredArgsConstructor(onConstructor_ = @ConstructorProperties({"featureManager", "settingLoader", "systemInstitutionProvider", "jdbcTemplate", "queryFactory", "converterRegisterer", "departmentLoader", "departmentAccessor", "allowedFondsDepartmentedProvider", "eventer", "exportedRecordLoader", "nonDetailedRichRecordLoader", "nonDetailedDocumentByKindedIdLoader", "recordsToMarcRecordsMapper", "defaultRecordExportProvider", "recordExportLoader", "recordExportByOaiSetIdLoader", "recordExportListener", "recordHoldingLoader"}))
@Lazy
@Slf4j
public class OaiProviderConfig {

    // Only used to build the enablement check for the "oai-provider" feature, which decides
    // whether OAI requests are served at all.
    @NonNull FeatureManager featureManager;
    @NonNull SettingLoader settingLoader;
    // Supplies the institution details that the Identify verb reports.
    @NonNull ContextualProvider<Department, @NonNull SystemInstitution> systemInstitutionProvider;
    @NonNull NamedParameterJdbcOperations jdbcTemplate;
    @NonNull QueryFactory queryFactory;
    @NonNull ConverterRegisterer converterRegisterer;

    // Passed only to the chunk search loader, which resolves department ids to departments.
    @NonNull ByIdLoadable<Department, Integer> departmentLoader;
    @NonNull DepartmentAccessor departmentAccessor;
    @NonNull ContextualProvider<Department, List<Fond>> allowedFondsDepartmentedProvider;

    @NonNull Eventer eventer;
    // Loads full records for the record responses of the GetRecord and ListRecords verbs. Headers
    // use nonDetailedRichRecordLoader instead.
    @NonNull IdAndIdsLoadable<Record, UUID> exportedRecordLoader;
    @NonNull AllByIdsLoadable<Record, UUID> nonDetailedRichRecordLoader;
    // Loads a document by its kinded id when GetRecord resolves an identifier that matches the
    // document pattern.
    @NonNull ByIdLoadable<Record, Integer> nonDetailedDocumentByKindedIdLoader;
    @NonNull RecordsToMarcRecordsMapper recordsToMarcRecordsMapper;
    // The default export is turned into its OAI set id and handed to the controller as the default
    // set.
    @NonNull Provider<@NonNull RecordExport> defaultRecordExportProvider;
    // Lists every record export, both for the ListSets verb and for the resolver of allowed set
    // values.
    @NonNull AllValuesProvider<? extends RecordExport> recordExportLoader;
    // Maps an OAI set id to its record export. It is shared by both params converters, GetRecord,
    // both list handlers and the chunk search loader, so they all resolve sets the same way.
    @NonNull ByIdLoadable<RecordExport, String> recordExportByOaiSetIdLoader;
    @NonNull RecordExportListener recordExportListener;
    @NonNull RecordHoldingLoader recordHoldingLoader;


    @Bean
    public OaiProviderController oaiProviderController() {
        // The set-id provider is composed with andThen, so it reads the default export each time
        // it is asked rather than capturing one value now.
        return new OaiProviderController(
            httpMessageOaiRequestHandler(),
            defaultRecordExportProvider.andThen(RecordExport::getOaiSetId)
        );
    }

    @Bean
    public AcceptableValuesResolver<OaiRequest, NamedLabeledIdentified<String>> oaiRequestAllowedSetsResolver() {
        // Offers the sets that a request form may accept, built from all record exports.
        return new OaiRequest.OaiRequestAllowedSetsResolver(recordExportLoader);
    }

    @Bean
    public TextValueEditorModifier<OaiRequest> oaiRequestIdentifierEditorModifier() {
        // Uses the per-department document id pattern. Wrapping it with throwingWhenNull gives the
        // modifier a provider typed as a @NonNull String.
        return new OaiRequest.OaiRequestIdentifierEditorModifier(
            settingLoader.getDepartmentedProvider(DOCUMENT_ID_PATTERN).throwingWhenNull(),
            RECORD_ID_PLACEHOLDER,
            KINDED_ID_PLACEHOLDER
        );
    }

    @Bean
    public Codebook<OaiVerbRequest, String> oaiVerbRequestLoader() {
        // Exposed as a bean and also reused by registerConverters for string-id conversion.
        return OaiVerbRequest.CODEBOOK;
    }

    @Bean
    public Codebook<OaiMetadataFormat, String> oaiMetadataFormatLoader() {
        return OaiMetadataFormat.CODEBOOK;
    }

    @Bean
    public HttpOaiRequestHandler httpMessageOaiRequestHandler() {
        // The feature check ignores its context, so the flag is global rather than per department.
        // The supplier puts off calling oaiHandler(), and with it building the whole verb-handler
        // tree, until the lazy handler asks for it.
        return new OptionallyEnabledLazyHttpOaiRequestHandler(
            ContextIgnoringContextualProvider.of(
                new FeatureEnabledProvider(featureManager, "oai-provider")
            ),
            () -> new JacksonHttpOaiRequestHandler(oaiHandler())
        );
    }

    @Bean
    public OaiHandler oaiHandler() {
        // The exception handler sits outermost so that failures from any verb handler reach it.
        // The dispatcher receives one handler for each of the six OAI-PMH verbs.
        return new ExceptionHandlingOaiHandler(
            new VerbHandlerDispatchingOaiHandler(
                createIdentifyHandler(),
                createListMetadataFormatsHandler(),
                createListSetsHandler(),
                createListIdentifiersHandler(),
                createGetRecordHandler(),
                createListRecordsHandler()
            )
        );
    }

    private IdBase64ingSingleValueRepository<HarvestingParams> listRecordsOaiParamsRepository() {
        // Each call returns a new repository around a new JSON token repository, so the converter
        // and handler built in createListRecordsHandler receive separate instances.
        return new IdBase64ingSingleValueRepository<>(new InJsonTokenHarvestingParamsRepository());
    }

    private IdBase64ingSingleValueRepository<HarvestingParams> listIdentifiersOaiParamsRepository() {
        // Built the same way as the ListRecords repository, with a new instance on each call.
        return new IdBase64ingSingleValueRepository<>(new InJsonTokenHarvestingParamsRepository());
    }

    private HarvestingToOaiResumptionTokenConverter harvestingToOaiResumptionTokenConverter() {
        // Gives resumption tokens a lifetime of one day from when they are issued.
        Duration tokenExpirationTimeout = Duration.ofDays(1);
        return new HarvestingToOaiResumptionTokenConverterImpl(tokenExpirationTimeout);
    }

    private VerbHandler<IdentifyResponse> createIdentifyHandler() {
        // Every verb handler is wrapped with the same eventer, so each verb is logged the same
        // way.
        return new EventLoggingVerbHandler<>(new IdentifyHandler(systemInstitutionProvider), eventer);
    }

    private VerbHandler<ListMetadataFormatsResponse> createListMetadataFormatsHandler() {
        return new EventLoggingVerbHandler<>(new ListMetadataFormatsHandler(), eventer);
    }

    private VerbHandler<ListSetsResponse> createListSetsHandler() {
        return new EventLoggingVerbHandler<>(new ListSetsHandler(recordExportLoader), eventer);
    }

    private VerbHandler<ListIdentifiersResponse> createListIdentifiersHandler() {
        // The false flag means a new ListIdentifiers request is accepted without a metadataPrefix,
        // in which case the prefix is stored as null.
        var paramsConverter = new OaiRequestToHarvestingParamsConverter(
            false,
            listIdentifiersOaiParamsRepository(),
            recordExportByOaiSetIdLoader
        );
        return new EventLoggingVerbHandler<>(
            new ListIdentifiersHandler(
                updatedRecordIdsToOaiHeadersConverter(),
                harvestingToOaiResumptionTokenConverter(),
                updatedRecordIdChunkSearchLoader(),
                listIdentifiersOaiParamsRepository(),
                paramsConverter,
                recordExportByOaiSetIdLoader
            ),
            eventer
        );
    }

    private VerbHandler<GetRecordResponse> createGetRecordHandler() {
        // Both patterns are read per department, whereas the header and record id converter reads
        // them from the root.
        ContextualProvider<Department, @NonNull String> documentKindedIdPattern =
            settingLoader.getDepartmentedProvider(DOCUMENT_ID_PATTERN).throwingWhenNull();
        ContextualProvider<Department, @NonNull String> recordIdPattern =
            settingLoader.getDepartmentedProvider(AUTHORITY_ID_PATTERN).throwingWhenNull();

        return new EventLoggingVerbHandler<>(
            new GetRecordHandler(
                RECORD_ID_PLACEHOLDER,
                KINDED_ID_PLACEHOLDER,
                documentKindedIdPattern,
                recordIdPattern,
                recordExportByOaiSetIdLoader,
                nonDetailedDocumentByKindedIdLoader,
                formattedRecordResponseConverter(),
                recordExportListener
            ),
            eventer
        );
    }

    private VerbHandler<ListRecordsResponse> createListRecordsHandler() {
        // The true flag makes a new ListRecords request without a metadataPrefix fail with
        // BAD_ARGUMENT. A request that carries a resumption token is not checked.
        var paramsConverter = new OaiRequestToHarvestingParamsConverter(
            true,
            listRecordsOaiParamsRepository(),
            recordExportByOaiSetIdLoader
        );
        return new EventLoggingVerbHandler<>(
            new ListRecordsHandler(
                formattedRecordResponseConverter(),
                harvestingToOaiResumptionTokenConverter(),
                updatedRecordIdChunkSearchLoader(),
                recordExportListener,
                listRecordsOaiParamsRepository(),
                paramsConverter,
                recordExportByOaiSetIdLoader
            ),
            eventer
        );
    }

    private FormattedRecordResponseConverter formattedRecordResponseConverter() {
        // The Dublin Core and MARC21 converters share the same record loader, holding loader, id
        // converter and department accessor. They differ only in the metadata mapper they use.
        UpdatedRecordIdsToOaiRecordResponsesConverter dcConverter =
            new UpdatedRecordIdsToOaiRecordResponsesConverter(
                exportedRecordLoader,
                recordHoldingLoader,
                new RecordsToOaiDcMetadataMapper(),
                nonDetailedRecordToOaiRecordIdConverter(),
                departmentAccessor
            );
        UpdatedRecordIdsToOaiRecordResponsesConverter marc21Converter =
            new UpdatedRecordIdsToOaiRecordResponsesConverter(
                exportedRecordLoader,
                recordHoldingLoader,
                new RecordsToOaiMarcMetadataMapper(recordsToMarcRecordsMapper),
                nonDetailedRecordToOaiRecordIdConverter(),
                departmentAccessor
            );
        return new FormattedRecordResponseConverter(
            Map.of(
                OAI_DC, dcConverter,
                MARC21, marc21Converter
            )
        );
    }

    private UpdatedRecordIdsToOaiHeadersConverter updatedRecordIdsToOaiHeadersConverter() {
        // Builds headers from non-detailed records rather than the full exported ones, since a
        // header needs no metadata body.
        return new UpdatedRecordIdsToOaiHeadersConverter(
            nonDetailedRichRecordLoader,
            recordHoldingLoader,
            nonDetailedRecordToOaiRecordIdConverter(),
            departmentAccessor
        );
    }

    private Converter<Record, String> nonDetailedRecordToOaiRecordIdConverter() {
        // The patterns come from the root setting, so identifiers follow a single pattern across
        // all departments. The andThen step wraps the pattern string in a PlaceholderTemplate.
        Provider<@NonNull PlaceholderTemplate> documentPlaceholderTemplate =
            settingLoader.getOnRootProvider(DOCUMENT_ID_PATTERN).andThen(PlaceholderTemplate::new);
        Provider<@NonNull PlaceholderTemplate> authorityPlaceholderTemplate =
            settingLoader.getOnRootProvider(AUTHORITY_ID_PATTERN).andThen(PlaceholderTemplate::new);
        return new ItemIdToFormatedIdConverter(
            RECORD_ID_PLACEHOLDER,
            KINDED_ID_PLACEHOLDER,
            documentPlaceholderTemplate,
            authorityPlaceholderTemplate
        );
    }

    // Keyset-paged search of updated record ids for a harvest. The exported departments are found
    // through the department accessor. Exemplar statuses to export must be set and
    // non-empty, or the provider reports them as invalid. Page size is read per department and may
    // be absent.
    @Bean
    public ChunkLoader<UpdatedRecordId, HarvestingParams, SingleKeysetPaging<UUID>> updatedRecordIdChunkSearchLoader() {
        // Both list handlers call this @Bean method, and the configuration proxy gives each of
        // them this same instance. Exemplar statuses are wrapped in two steps: throwingWhenNull
        // first, then invalidWhen on the resulting collection.
        return new SpringDbUpdatedRecordIdChunkSearchLoader(
            jdbcTemplate,
            queryFactory,
            recordExportByOaiSetIdLoader,
            departmentLoader,
            new ExportedDepartmentSearchHelper(departmentAccessor),
            allowedFondsDepartmentedProvider,
            settingLoader.getDepartmentedProvider(EXEMPLAR_STATUSES_EXPORT).throwingWhenNull()
                .invalidWhen(Collection::isEmpty),
            settingLoader.getDepartmentedProvider(PAGE_SIZE)
        );
    }

    // Runs on ApplicationReadyEvent, once the context has started. registerForStringId returns the
    // registerer, which lets the second registration chain onto the first.
    @EventListener({ApplicationReadyEvent.class})
    public void registerConverters() {
        converterRegisterer.registerForStringId(OaiVerbRequest.class, oaiVerbRequestLoader())
            .registerForStringId(OaiMetadataFormat.class, oaiMetadataFormatLoader());
    }

}
