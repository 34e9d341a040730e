/*
 * Spring configuration that wires a search over the remote CPK catalogue into the application's
 * generic search machinery. Raw CpkRecord results flow through a per-record converter into
 * RecordEditation objects. The edited records are then taken out of those editations and passed
 * through a converter built on externalRecordRepository before the search returns them. A startup
 * runner adds a provider holding one CpkDatasource to the shared datasource list. The same runner
 * registers the search factory, which answers for datasources in the "external-cpk-" group.
 */
package cz.sollania.portaro.ext.cpk.impl;

import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.auth.context.AuthenticatedContextualFunction;
import cz.sollania.portaro.auth.context.ListToModifiedListAuthenticatedContextualConverter;
import cz.sollania.portaro.commons.contextual.ContextualBiFunction;
import cz.sollania.portaro.commons.convert.AllSavingNoopListConverter;
import cz.sollania.portaro.commons.object.AllValuesProvider;
import cz.sollania.portaro.commons.object.CompositeAddableAllValuesProvider;
import cz.sollania.portaro.commons.object.Provider;
import cz.sollania.portaro.commons.object.StaticAllValuesProvider;
import cz.sollania.portaro.commons.object.repo.ByIdLoadable;
import cz.sollania.portaro.commons.object.repo.Saver;
import cz.sollania.portaro.commons.util.ListUtil;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.ext.cpk.ContextualCpkClient;
import cz.sollania.portaro.ext.cpk.CpkDedupIdLocalDbRecordIdResolver;
import cz.sollania.portaro.ext.cpk.model.CpkRecord;
import cz.sollania.portaro.hierarchy.HierarchyLoadScope;
import cz.sollania.portaro.hierarchy.HierarchyLoader;
import cz.sollania.portaro.record.Record;
import cz.sollania.portaro.record.datasource.Datasource;
import cz.sollania.portaro.record.edit.RecordEditation;
import cz.sollania.portaro.record.edit.RecordEditationFactory;
import cz.sollania.portaro.record.edit.RecordEditationHelper;
import cz.sollania.portaro.record.fond.Fond;
import cz.sollania.portaro.record.search.ByIsbnSearchingDepartmentedRecordLoader;
import cz.sollania.portaro.record.search.ConvertingStandardSearch;
import cz.sollania.portaro.record.search.factory.SearchFactoryResolverMatcherByDatasourceGroup;
import cz.sollania.portaro.search.AbstractStandardSearch;
import cz.sollania.portaro.search.CoreSearchParams;
import cz.sollania.portaro.search.DetailLevel;
import cz.sollania.portaro.search.MapBackedParams;
import cz.sollania.portaro.search.ParameterizedSearchLoader;
import cz.sollania.portaro.search.RangePaging;
import cz.sollania.portaro.search.StaticParamsModifier;
import cz.sollania.portaro.search.factory.SearchFactory;
import cz.sollania.portaro.search.factory.SearchFactoryMatching;
import cz.sollania.portaro.search.factory.SearchFactoryResolver;

import java.beans.ConstructorProperties;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.boot.CommandLineRunner;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.util.Assert;

import static cz.sollania.portaro.ext.cpk.impl.CpkDatasource.DATASOURCE_EXTERNAL_CPK_GROUP;

@Slf4j
@Configuration
@RequiredArgsConstructor(onConstructor = @__(@ConstructorProperties({
        "richRecordLoader",
        "detailedRecordSearchSqlLoader",
        "departmentAccessor",
        "enabledFondsProvider",
        "contextualCpkClient",
        "cpkDedupIdLocalDbRecordIdResolver",
        "defaultNonPeriodicalDocumentFondProvider",
        "defaultPeriodicalDocumentFondProvider",
        "allDatasetsProvider",
        "externalRecordRepository",
        "recordEditationFactory",
        "recordEditationHelper",
        "searchFactoryResolver"
})))
public class CpkImplConfig {

    private final @NonNull ByIdLoadable<Record, UUID> richRecordLoader;
    private final @NonNull ParameterizedSearchLoader<MapBackedParams, Record> detailedRecordSearchSqlLoader;
    private final @NonNull HierarchyLoader<Department> departmentAccessor;
    private final @NonNull AllValuesProvider<Fond> enabledFondsProvider;
    private final @NonNull ContextualCpkClient<Department> contextualCpkClient;

    private final @NonNull CpkDedupIdLocalDbRecordIdResolver<Department> cpkDedupIdLocalDbRecordIdResolver;
    private final @NonNull Provider<@NonNull Fond> defaultNonPeriodicalDocumentFondProvider;
    private final @NonNull Provider<@NonNull Fond> defaultPeriodicalDocumentFondProvider;
    private final @NonNull CompositeAddableAllValuesProvider<Datasource> allDatasetsProvider;
    private final @NonNull Saver<Record, Record> externalRecordRepository;
    private final @NonNull RecordEditationFactory recordEditationFactory;
    private final @NonNull RecordEditationHelper recordEditationHelper;
    private final @NonNull SearchFactoryResolver searchFactoryResolver;

    @Bean
    public SearchFactory<RangePaging> cpkRecordSearchFactory() {

        // The matcher is keyed on the group prefix, so the CpkDatasource id "external-cpk-default"
        // is caught by it, as would be any other id with that prefix.
        return new SearchFactoryMatching<>(new SearchFactoryResolverMatcherByDatasourceGroup(DATASOURCE_EXTERNAL_CPK_GROUP)) {
            @Override
            public AbstractStandardSearch<MapBackedParams, Record, RangePaging> createSearch(@NonNull MapBackedParams customParams, @NonNull UserAuthentication currentAuth,
                                                                                             @NonNull Department ctx, @NonNull DetailLevel detailLevel) {

                // Assert.state throws IllegalStateException for any detail level other than FULL,
                // so callers asking for a lighter level fail here before anything is built.
                Assert.state(detailLevel == DetailLevel.FULL, "Only full detail level is supported for CPK records search");

                // The defaults restrict results to kind "record" and subkind "document", the same
                // subkind that CpkDatasource declares as supported.
                final MapBackedParams defaultDynamicParams = MapBackedParams.build(StaticParamsModifier.of(
                        CoreSearchParams.KIND, List.of("record"),
                        CoreSearchParams.SUBKIND, List.of("document")

                ));

                // Step one of the result pipeline turns a CpkRecord list into one RecordEditation
                // per record. The editations are then unwrapped with convertStrict into their
                // records, keeping the same order and count.
                final ContextualBiFunction<List<? extends CpkRecord>, UserAuthentication, Department, List<Record>> cpkRecordsToRecordsConverter = cpkRecordsToRecordEditationsConverter() // converts records to record editations (one edited rec. per one record edit.)
                        .andThen(recordEditations -> ListUtil.convertStrict(recordEditations, RecordEditation::getRecord)); // get records from record editations;

                final AbstractStandardSearch delegatedSearch = new CpkSearch(contextualCpkClient, true);
                final AllSavingNoopListConverter converter = new AllSavingNoopListConverter(externalRecordRepository);
                // The chain runs in order: CPK records, then editations, then records, then the
                // repository-backed converter. The converter therefore only ever sees records that
                // have already gone through the editation step.
                final ContextualBiFunction<List<? extends CpkRecord>, UserAuthentication, Department, List<Record>> cpkRecordsToRecordsConverterWithDbInfos =
                        cpkRecordsToRecordsConverter.andThen(records -> converter.convert(records));

                // currentAuth is bound here, so the converters run with the authentication of the
                // user who created this search, not whoever later reads the results.
                final ConvertingStandardSearch delegatingSearch = ConvertingStandardSearch.ofAuthenticated(delegatedSearch, cpkRecordsToRecordsConverterWithDbInfos, currentAuth);
                return delegatingSearch.withDefaultDynamicParams(defaultDynamicParams);

            }
        };

    }

    @Bean
    public AuthenticatedContextualFunction<List<? extends CpkRecord>, Department, List<RecordEditation>> cpkRecordsToRecordEditationsConverter() {
        // Applies the single-record converter below to each element of the incoming list, with the
        // same authentication and department context.
        return new ListToModifiedListAuthenticatedContextualConverter(cpkRecordToRecordEditationConverter());
    }

    @Bean
    public AuthenticatedContextualFunction<CpkRecord, Department, RecordEditation> cpkRecordToRecordEditationConverter() {

        // The converter gets the dedup-id resolver and rich loader, plus an ISBN-searching loader
        // over the SQL search that covers the whole department hierarchy (HierarchyLoadScope.ALL).
        // It also gets the default fond providers for non-periodical and periodical documents.
        return new CpkRecordToRecordEditationConverter(cpkDedupIdLocalDbRecordIdResolver, richRecordLoader, new ByIsbnSearchingDepartmentedRecordLoader(detailedRecordSearchSqlLoader, departmentAccessor, HierarchyLoadScope.ALL, false),
                defaultNonPeriodicalDocumentFondProvider, defaultPeriodicalDocumentFondProvider, recordEditationFactory, recordEditationHelper, false);

    }

    @Bean
    public AllValuesProvider<CpkDatasource> allCpkDatasetsProvider() {

        // One datasource is built over enabledFondsProvider, so its supported fonds follow
        // whatever fonds are enabled at the time of the call.
        return StaticAllValuesProvider.of(new CpkDatasource(enabledFondsProvider, Set.of("document")));

    }

    // Registered as a bean but its body does nothing when run.
    @Bean
    public CommandLineRunner cpkCoreRegistrar() {
        return args -> {
        };
    }

    @Bean
    public CommandLineRunner cpkSearchRegistrar() {
        return args -> {
            // Runs after the application context has started. Calling the @Bean methods from
            // inside the configuration class goes through Spring's proxy, so the singleton
            // provider and search factory beans are what get registered.
            allDatasetsProvider.withProvider(allCpkDatasetsProvider());
            searchFactoryResolver.with(
                    cpkRecordSearchFactory(),
                    1500);
        };
    }
}
