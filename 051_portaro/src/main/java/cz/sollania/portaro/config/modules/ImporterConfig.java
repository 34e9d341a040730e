/*
 * Spring configuration that assembles the import pipeline from beans supplied by other
 * configurations. ImportApiController hands work to LoadingAndSavingDepartmentedImporter, which
 * wraps DepartmentedImportDocumentSaver. That saver combines ImportDocumentSaver (record editation
 * plus holding creation), DocumentWithExemplarSaver (exemplar request conversion, counting and
 * saving), a departmented loader for existing documents, and the root department provider. CSV
 * input is mapped to import requests by a Jackson CSV mapper kept in a codebook, which is
 * registered as a string-id converter once the application is ready.
 */
package cz.sollania.portaro.config.modules;

import com.fasterxml.jackson.dataformat.csv.CsvMapper;
import com.fasterxml.jackson.dataformat.csv.CsvParser;

import cz.sollania.portaro.commons.object.Provider;
import cz.sollania.portaro.commons.object.StaticCodebook;
import cz.sollania.portaro.commons.object.repo.ByIdLoadable;
import cz.sollania.portaro.commons.object.repo.Codebook;
import cz.sollania.portaro.commons.object.repo.Saver;
import cz.sollania.portaro.config.ConverterRegisterer;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.department.DepartmentAccessor;
import cz.sollania.portaro.exemplar.Exemplar;
import cz.sollania.portaro.exemplar.edit.EditedExemplar;
import cz.sollania.portaro.importer.DepartmentedExistingDocumentLoader;
import cz.sollania.portaro.importer.DepartmentedImportDocumentSaver;
import cz.sollania.portaro.importer.DepartmentedImporter;
import cz.sollania.portaro.importer.DocumentWithExemplarSaver;
import cz.sollania.portaro.importer.ImportApiController;
import cz.sollania.portaro.importer.ImportDocumentSaver;
import cz.sollania.portaro.importer.ImportDocumentToRecordEditationConverter;
import cz.sollania.portaro.importer.ImportDocumentWithExemplarToExemplarRequestConverter;
import cz.sollania.portaro.importer.ImportRequestMapper;
import cz.sollania.portaro.importer.LoadingAndSavingDepartmentedImporter;
import cz.sollania.portaro.importer.csv.JacksonCsvImportRequestMapper;
import cz.sollania.portaro.record.RichRecord;
import cz.sollania.portaro.record.document.RichDocument;
import cz.sollania.portaro.record.edit.RecordEditationFactory;
import cz.sollania.portaro.record.holding.RecordHoldingCreator;
import cz.sollania.portaro.record.sec.CurrentAuthEditableFondsLoader;
import cz.sollania.portaro.search.ItemCustomizableContextualSearchFunction;
import cz.sollania.portaro.search.MapBackedParams;
import cz.sollania.portaro.search.ParameterizedSearchLoader;
import cz.sollania.portaro.view.web.rest.exemplar.ExemplarRequest;
import cz.sollania.portaro.view.web.rest.exemplar.ExemplarRequestDefaulter;

import java.beans.ConstructorProperties;
import java.util.List;
import java.util.UUID;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.boot.context.event.ApplicationReadyEvent;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.event.EventListener;
import org.springframework.core.convert.converter.Converter;

@Configuration
@RequiredArgsConstructor(onConstructor = @__(@ConstructorProperties({
        "currentAuthEditableFondsLoader",
        "converterRegisterer",

        "recordEditationFactory",
        "recordHoldingCreator",
        "exemplarSaver",
        "nonDetailedRecordSearchSqlLoader",
        "subtreeDepartmentedRecordExemplarsCountResolver",
        "exemplarRequestToExemplarsConverter",
        "importingExemplarRequestDefaulter",

        "nonDetailedDocumentLoader",
        "departmentAccessor",
        "realRootDepartmentProvider"
})))
public class ImporterConfig {

    // Being static, this bean method can be called without creating the configuration instance
    // first.
    @Bean
    public static CsvMapper csvMapper() {
        // rows are read as an array, values get trimmed
        return new CsvMapper()
                .enable(CsvParser.Feature.WRAP_AS_ARRAY)
                .enable(CsvParser.Feature.TRIM_SPACES);
    }

    @Bean
    public ImportDocumentWithExemplarToExemplarRequestConverter importRecordToExemplarRequestConverter() {
        // Builds the exemplar request from an imported document, using the UUID document loader
        // and the import-specific request defaulter.
        return new ImportDocumentWithExemplarToExemplarRequestConverter(
                nonDetailedDocumentLoader,
                importingExemplarRequestDefaulter
        );
    }

    @Bean
    public ImportDocumentToRecordEditationConverter importRecordToRecordEditationConverter() {
        return new ImportDocumentToRecordEditationConverter(
                recordEditationFactory,
                currentAuthEditableFondsLoader
        );
    }

    // Each injected dependency is checked by the Lombok-generated constructor, which throws
    // NullPointerException when a null is passed.
    @NonNull private final CurrentAuthEditableFondsLoader currentAuthEditableFondsLoader;
    @NonNull private final ConverterRegisterer converterRegisterer;

    @NonNull private final RecordEditationFactory recordEditationFactory;
    @NonNull private final RecordHoldingCreator recordHoldingCreator;
    @NonNull private final Saver<EditedExemplar> exemplarSaver;

    @NonNull private final ParameterizedSearchLoader<MapBackedParams, RichRecord> nonDetailedRecordSearchSqlLoader;
    @NonNull private final ItemCustomizableContextualSearchFunction<cz.sollania.portaro.record.Record, Department, Integer> subtreeDepartmentedRecordExemplarsCountResolver;
    @NonNull private final Converter<ExemplarRequest, List<Exemplar>> exemplarRequestToExemplarsConverter;
    @NonNull private final ExemplarRequestDefaulter importingExemplarRequestDefaulter;

    @NonNull private final ByIdLoadable<RichDocument, UUID> nonDetailedDocumentLoader;

    @NonNull private final DepartmentAccessor departmentAccessor;
    @NonNull private final Provider<Department> realRootDepartmentProvider;

    // Without @Bean this is a plain method, so every call creates a new loader; its only caller
    // here is departmentedImportDocumentSaver, giving one instance.
    public DepartmentedExistingDocumentLoader departmentedExistingDocumentLoader() {
        return new DepartmentedExistingDocumentLoader(
                nonDetailedRecordSearchSqlLoader,
                departmentAccessor
        );
    }

    @Bean
    public ImportApiController importApiController() {
        // Calls between @Bean methods in a @Configuration class go through Spring's proxy, so the
        // controller receives the singleton importer bean rather than a second copy.
        return new ImportApiController(loadingAndSavingDepartmentedImporter());
    }

    @Bean
    public Codebook<ImportRequestMapper, String> importRequestMapper() {
        // The codebook holds a single CSV mapper, looked up by its string id. Because csvMapper()
        // is static, this call is not routed through the container and yields its own CsvMapper
        // with the same features.
        return new StaticCodebook<>(
            new JacksonCsvImportRequestMapper(
                csvMapper()
            )
        );
    }

    @Bean
    public DepartmentedImportDocumentSaver departmentedImportDocumentSaver() {

        // Constructor arguments are positional: record saver, exemplar saver, existing-document
        // loader, then the root department provider; reordering them must follow the constructor's
        // parameters.
        return new DepartmentedImportDocumentSaver(
                importDocumentSaver(),
                documentWithExemplarSaver(),
                departmentedExistingDocumentLoader(),
                realRootDepartmentProvider
        );
    }

    @Bean
    public DepartmentedImporter loadingAndSavingDepartmentedImporter() {
        // The importer gets the same saver singleton that is also exposed as its own bean.
        return new LoadingAndSavingDepartmentedImporter(
                departmentedImportDocumentSaver()
        );
    }

    @Bean
    public DocumentWithExemplarSaver documentWithExemplarSaver() {
        // Links the conversion of import data to exemplar requests with the per-department-subtree
        // exemplar count, the request-to-exemplars converter and the exemplar saver.
        return new DocumentWithExemplarSaver(
                importRecordToExemplarRequestConverter(),
                subtreeDepartmentedRecordExemplarsCountResolver,
                exemplarRequestToExemplarsConverter,
                exemplarSaver
        );
    }

    @Bean
    public ImportDocumentSaver importDocumentSaver() {
        // The record editation converter also receives the current user's editable fonds loader
        // through importRecordToRecordEditationConverter.
        return new ImportDocumentSaver(
                importRecordToRecordEditationConverter(),
                recordHoldingCreator
        );
    }

    // Registration waits for ApplicationReadyEvent, so it runs once the context has started and
    // every bean, including the registerer, exists.
    @EventListener(ApplicationReadyEvent.class)
    public void registerConverters() {

        // Lets an ImportRequestMapper be resolved from its string id through the codebook bean;
        // the proxied call returns that singleton.
        converterRegisterer.registerForStringId(ImportRequestMapper.class, importRequestMapper());
    }
}
