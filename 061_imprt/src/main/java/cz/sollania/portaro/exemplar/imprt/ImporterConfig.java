/*
 * Wires the exemplar import module as Spring beans. The import controller hands requests to an
 * importer, which reads the documents and passes them to a departmented saver. That saver combines
 * a record saver, an exemplar saver and a composed loader built from an ISBN-based and a
 * name-based loader of existing documents. The bean methods call one another directly, and because
 * the class is a @Configuration, these non-static calls return the shared singleton, so the
 * selector and the savers are each built once. When the application is ready, the mapper codebook
 * and the import permission are registered.
 */
package cz.sollania.portaro.exemplar.imprt;

import com.fasterxml.jackson.dataformat.csv.CsvMapper;
import com.fasterxml.jackson.dataformat.csv.CsvParser;

import cz.sollania.portaro.auth.AuthenticationHolder;
import cz.sollania.portaro.commons.object.Provider;
import cz.sollania.portaro.commons.object.StaticCodebook;
import cz.sollania.portaro.commons.object.repo.ByIdLoadable;
import cz.sollania.portaro.commons.object.repo.Codebook;
import cz.sollania.portaro.commons.object.repo.Saver;
import cz.sollania.portaro.config.ConverterRegisterer;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.department.DepartmentAccessor;
import cz.sollania.portaro.event.Eventer;
import cz.sollania.portaro.exemplar.Exemplar;
import cz.sollania.portaro.exemplar.ExemplarSecurityActions;
import cz.sollania.portaro.exemplar.edit.EditedExemplar;
import cz.sollania.portaro.exemplar.imprt.csv.JacksonCsvImportRequestMapper;
import cz.sollania.portaro.hierarchy.HierarchyLoadScope;
import cz.sollania.portaro.record.edit.RecordEditationFactory;
import cz.sollania.portaro.record.edit.RecordEditationHelper;
import cz.sollania.portaro.record.fond.Fond;
import cz.sollania.portaro.record.imprt.BestExistingDocumentSelector;
import cz.sollania.portaro.record.imprt.ComposedDepartmentedExistingDocumentLoader;
import cz.sollania.portaro.record.imprt.DepartmentedExistingDocumentLoaderByIsbn;
import cz.sollania.portaro.record.imprt.DepartmentedExistingDocumentLoaderByName;
import cz.sollania.portaro.record.imprt.ImportDocumentRecordEditationFiller;
import cz.sollania.portaro.record.imprt.ImportDocumentSaver;
import cz.sollania.portaro.record.search.ByIsbnSearchingDepartmentedRecordLoader;
import cz.sollania.portaro.record.sec.CurrentAuthFondsLoader;
import cz.sollania.portaro.search.ItemCustomizableContextualSearchFunction;
import cz.sollania.portaro.search.MapBackedParams;
import cz.sollania.portaro.search.ParameterizedSearchLoader;
import cz.sollania.portaro.security.PermissionFactory;
import cz.sollania.portaro.security.PermissionRegistry;
import cz.sollania.portaro.view.web.rest.exemplar.ExemplarRequest;
import cz.sollania.portaro.view.web.rest.exemplar.ExemplarRequestDefaulter;

import java.util.List;
import java.util.UUID;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.experimental.FieldDefaults;

import org.springframework.boot.context.event.ApplicationReadyEvent;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.event.EventListener;
import org.springframework.core.convert.converter.Converter;

import static lombok.AccessLevel.PRIVATE;

@Configuration
@RequiredArgsConstructor
@FieldDefaults(level = PRIVATE, makeFinal = true)
public class ImporterConfig {
    @NonNull CurrentAuthFondsLoader currentAuthEditableFondsLoader;
    @NonNull ConverterRegisterer converterRegisterer;
    @NonNull PermissionRegistry permissionRegistry;
    @NonNull PermissionFactory permissionFactory;
    @NonNull RecordEditationFactory recordEditationFactory;
    @NonNull RecordEditationHelper recordEditationHelper;
    @NonNull Saver<EditedExemplar, Exemplar> jpaExemplarSaver;
    /**
     * Record is written fully qualified so it is not taken for java.lang.Record.
     */
    @NonNull ParameterizedSearchLoader<MapBackedParams, cz.sollania.portaro.record.Record> nonDetailedRecordSearchSqlLoader;
    @NonNull ItemCustomizableContextualSearchFunction<cz.sollania.portaro.record.Record, Department, Integer> subtreeDepartmentedRecordExemplarsCountResolver;
    @NonNull Converter<ExemplarRequest, List<Exemplar>> exemplarRequestToExemplarsConverter;
    @NonNull ExemplarRequestDefaulter importingExemplarRequestDefaulter;
    @NonNull ByIdLoadable<cz.sollania.portaro.record.Record, UUID> nonDetailedDocumentLoader;
    @NonNull DepartmentAccessor departmentAccessor;
    @NonNull Provider<Department> realRootDepartmentProvider;
    @NonNull AuthenticationHolder authenticationHolder;
    @NonNull Eventer eventer;
    @NonNull Provider<@NonNull Fond> defaultNonPeriodicalDocumentFondProvider;

    /**
     * Static, so Spring can create it without first building this configuration class.
     * WRAP_AS_ARRAY lets the CSV rows be read as one array, and TRIM_SPACES strips whitespace
     * around each value.
     */
    @Bean
    public static CsvMapper csvMapper() {
        return new CsvMapper()
				.enable(CsvParser.Feature.WRAP_AS_ARRAY)
				.enable(CsvParser.Feature.TRIM_SPACES);
    }

	/**
	 * Converts each imported document with its exemplar into an exemplar request, using the
	 * document loader and the importing request defaulter.
	 */
	@Bean
	public ImportDocumentWithExemplarToExemplarRequestConverter importRecordToExemplarRequestConverter() {
	    return new ImportDocumentWithExemplarToExemplarRequestConverter(nonDetailedDocumentLoader, importingExemplarRequestDefaulter);
	}

    @Bean
    public ImportDocumentRecordEditationFiller importDocumentRecordEditationFiller() {
        return new ImportDocumentRecordEditationFiller(recordEditationHelper);
    }

    /**
     * Shared by both existing-document loaders below, because the repeated call returns the same
     * singleton instance.
     */
    @Bean
    public BestExistingDocumentSelector bestExistingDocumentSelector() {
        return new BestExistingDocumentSelector(eventer, authenticationHolder, defaultNonPeriodicalDocumentFondProvider);
    }

    /**
     * Searches records by ISBN within the department subtree and hands what it finds to the shared
     * selector.
     */
    @Bean
    public DepartmentedExistingDocumentLoaderByIsbn departmentedExistingDocumentLoaderByIsbn() {
        return new DepartmentedExistingDocumentLoaderByIsbn(new ByIsbnSearchingDepartmentedRecordLoader(nonDetailedRecordSearchSqlLoader, departmentAccessor,
                HierarchyLoadScope.SUBTREE, false), bestExistingDocumentSelector());
    }

    @Bean
    public DepartmentedExistingDocumentLoaderByName departmentedExistingDocumentLoaderName() {
        return new DepartmentedExistingDocumentLoaderByName(nonDetailedRecordSearchSqlLoader, departmentAccessor,
                bestExistingDocumentSelector());
    }

    /**
     * Lists the ISBN-based loader before the name-based one. List.of makes the list immutable and
     * would throw on a null element.
     */
    @Bean
    public ComposedDepartmentedExistingDocumentLoader composedDepartmentedExistingDocumentLoader() {
        return new ComposedDepartmentedExistingDocumentLoader(List.of(
                departmentedExistingDocumentLoaderByIsbn(),
                departmentedExistingDocumentLoaderName()
        ));
    }

    /**
     * Start of the chain: controller, then importer, then departmented saver.
     */
    @Bean
    public ImportApiController importApiController() {
        return new ImportApiController(loadingAndSavingDepartmentedImporter());
    }

	/**
	 * Holds just the Jackson CSV mapper, looked up by its String id.
	 */
	@Bean
    public Codebook<ImportRequestMapper, String> importRequestMapperLoader() {
		return StaticCodebook.ofIdentified(
				new JacksonCsvImportRequestMapper(csvMapper())
		);
	}

    /**
     * Combines record saving, exemplar saving and existing-document lookup, and also takes the
     * real root department provider and the eventer.
     */
    @Bean
    public DepartmentedImportDocumentSaver departmentedImportDocumentSaver() {
        return new DepartmentedImportDocumentSaver(importDocumentSaver(), documentWithExemplarSaver(), composedDepartmentedExistingDocumentLoader(), realRootDepartmentProvider, eventer);
    }

    /**
     * Declared as the DepartmentedImporter interface, so other beans depend on the interface and
     * not on this class.
     */
    @Bean
    public DepartmentedImporter loadingAndSavingDepartmentedImporter() {
        return new LoadingAndSavingDepartmentedImporter(departmentedImportDocumentSaver());
    }

    /**
     * Also receives the resolver that counts a record's exemplars in a department subtree, and the
     * JPA saver that persists the converted exemplars.
     */
    @Bean
    public DocumentWithExemplarSaver documentWithExemplarSaver() {
        return new DocumentWithExemplarSaver(importRecordToExemplarRequestConverter(), subtreeDepartmentedRecordExemplarsCountResolver, exemplarRequestToExemplarsConverter, jpaExemplarSaver);
    }

    /**
     * Fills record editations through the filler and is given the loader of the current user's
     * editable fonds.
     */
    @Bean
    public ImportDocumentSaver importDocumentSaver() {
        return new ImportDocumentSaver(importDocumentRecordEditationFiller(), currentAuthEditableFondsLoader, recordEditationFactory);
    }

    /**
     * Runs once the application has fully started, after every bean above exists.
     */
    @EventListener(ApplicationReadyEvent.class)
    public void registerModule() {
        // Lets a String id be converted to an ImportRequestMapper through the codebook.
        converterRegisterer.registerForStringId(ImportRequestMapper.class, importRequestMapperLoader());

        // Importing exemplars is granted with the same permission as editing.
        permissionRegistry.add(ExemplarSecurityActions.IMPORT_EXEMPLARS, permissionFactory.edit());
    }
}
