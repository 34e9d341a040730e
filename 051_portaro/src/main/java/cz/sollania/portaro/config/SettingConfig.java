/*
 * Builds the loaders for scalar datatypes and for settings. Datatypes come from two sources: a
 * fixed codebook, and a database-backed group of acceptable values per datatype, with each group
 * turned into its own datatype. The two sources are combined, and a fallback layer parses unknown
 * ids into adhoc datatypes, warning once per id. Setting types resolve their datatypes through
 * that fallback layer. Custom settings are loaded either from the database alone or from a
 * composite of the injected value provider and the database.
 */
package cz.sollania.portaro.config;

import cz.sollania.portaro.CoreConstants;
import cz.sollania.portaro.commons.object.AllValuesProvider;
import cz.sollania.portaro.commons.object.LabeledIdentified;
import cz.sollania.portaro.commons.object.LabeledValuesGroup;
import cz.sollania.portaro.commons.object.StaticCodebook;
import cz.sollania.portaro.commons.object.repo.CompositeByIdLoader;
import cz.sollania.portaro.commons.object.repo.ConvertingLoader;
import cz.sollania.portaro.commons.object.repo.FallbackingIdAndOptIdAndIdsLoader;
import cz.sollania.portaro.commons.object.repo.IdAndOptIdAndIdsLoadable;
import cz.sollania.portaro.datatype.Datatype;
import cz.sollania.portaro.datatype.ScalarDatatype;
import cz.sollania.portaro.exemplar.ExemplarConstants;
import cz.sollania.portaro.file.FileConstants;
import cz.sollania.portaro.loan.LoanConstants;
import cz.sollania.portaro.record.RecordConstants;
import cz.sollania.portaro.search.SearchConstants;
import cz.sollania.portaro.setting.AllBySectionsLoader;
import cz.sollania.portaro.setting.CompositeCustomSettingLoader;
import cz.sollania.portaro.setting.CustomSetting;
import cz.sollania.portaro.setting.CustomSettingLoader;
import cz.sollania.portaro.setting.CustomSettingLoaderByAllProvider;
import cz.sollania.portaro.setting.SettingTypeLoader;
import cz.sollania.portaro.setting.SpringDbCustomSettingLoader;
import cz.sollania.portaro.setting.SpringDbSettingSectionLoader;
import cz.sollania.portaro.setting.SpringDbSettingTypeLoader;
import cz.sollania.portaro.setting.view.SpringDbAcceptableValuesGroupVIniLoader;
import cz.sollania.portaro.sql.generator.QueryFactory;
import cz.sollania.portaro.user.UserConstants;

import java.util.HashSet;
import java.util.Set;
import java.util.function.BiConsumer;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.slf4j.Logger;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcOperations;

@Slf4j
@Configuration
@RequiredArgsConstructor
public class SettingConfig {

    @NonNull
    private final NamedParameterJdbcOperations jdbcTemplate;
    @NonNull
    private final QueryFactory queryFactory;
    @NonNull
    private final CodebookLoaderBuilderFactory codebookLoaderBuilderFactory;
    @NonNull
    private final AllValuesProvider<CustomSetting<String>> customSettingValuesProvider;

    @Bean
    public StaticCodebook<ScalarDatatype, String> staticScalarDatatypeLoader() {
        // The codebook is keyed by datatype name, which is what lookups by id compare against.
        return StaticCodebook.<ScalarDatatype, String>ofDynamicSize(Datatype::getName)
                .add(CoreConstants.Datatype.TEXT)
                .add(CoreConstants.Datatype.VELOCITY_TEMPLATE)
                .add(CoreConstants.Datatype.NUMBER)
                .add(CoreConstants.Datatype.NUMBER_DECIMAL_2)
                .add(CoreConstants.Datatype.NUMBER_DECIMAL_4)
                .add(CoreConstants.Datatype.NUMBER_DECIMAL_6)
                .add(CoreConstants.Datatype.BOOLEAN)
                .add(CoreConstants.Datatype.UUID)
                .add(CoreConstants.Datatype.URL)
                .add(CoreConstants.Datatype.DATE)
                .add(CoreConstants.Datatype.DATETIME)
                .add(CoreConstants.Datatype.DATE_RANGE)
                .add(CoreConstants.Datatype.DATETIME_RANGE)
                .add(CoreConstants.Datatype.YEAR)
                .add(CoreConstants.Datatype.DEPARTMENT)
                .add(CoreConstants.Datatype.USER)
                .add(CoreConstants.Datatype.VELOCITY_TEMPLATE)
                .add(CoreConstants.Datatype.TIME_RANGE_MINUTES)
                .add(UserConstants.Datatype.EMAIL)
                .add(SearchConstants.Datatype.FACET_VALUE)
                .add(SearchConstants.Datatype.SEARCH_FIELD)
                .add(RecordConstants.Datatype.LOCAL_DATASET)
                .add(RecordConstants.Datatype.FOND)
                .add(RecordConstants.Datatype.DOCUMENT_FOND)
                .add(RecordConstants.Datatype.AUTHORITY_FOND)
                .add(RecordConstants.Datatype.RECORD_STATUS)
                .add(ExemplarConstants.Datatype.EXEMPLAR_STATUS)
                .add(ExemplarConstants.Datatype.CUSTOM_VALUE)
                .add(ExemplarConstants.Datatype.LOCATION)
                .add(ExemplarConstants.Datatype.EXCHANGE_EXEMPLAR_SET)
                .add(UserConstants.Datatype.READER_CATEGORY)
                .add(UserConstants.Datatype.EMAIL)
                .add(ExemplarConstants.Datatype.THEMATIC_GROUP)
                .add(ExemplarConstants.Datatype.ACQUISITION_WAY)
                .add(FileConstants.Datatype.FILE_CATEGORY)
                .add(LoanConstants.Datatype.LOAN_CATEGORY)
                .add(LoanConstants.Datatype.EXTERNAL_LOAN_SERVICE);
    }

    @Bean
    public CompositeByIdLoader<ScalarDatatype, String> scalarDatatypeLoader() {
        // Combines the fixed codebook with the one-datatype-per-group loader, so an id can be
        // found in either source.
        return CompositeByIdLoader.<ScalarDatatype, String>of(staticScalarDatatypeLoader(),
                iniAcceptableValuesGroupValueDatatypeLoader());
    }

    @Bean
    public IdAndOptIdAndIdsLoadable<ScalarDatatype, String> fallbackingScalarDatatypeLoader() {
        // This logger is held by the returned loader for the bean's lifetime. Its set grows with
        // every distinct missing id.
        BiConsumer<String, Logger> onlyOncePerIdFallbackLogger = new BiConsumer<>() {
            private final Set<String> loggedIds = new HashSet<>();

            @Override
            public void accept(String id, Logger logger) {
                // Set.add returns false for an id already present, so a repeated lookup of the
                // same missing id produces no further warning.
                if (loggedIds.add(id)) { // log only once per value
                    logger.warn("Datatype {} was not found, fallbacking to adhoc", id);
                }
            }
        };
        // Lookups that miss in the composite loader build a datatype with
        // Datatype::parseFallbackScalar. This applies to single get, optional find and get-all.
        // For get-all, Datatype::getName is passed as the id function. The warning is logged just
        // before each fallback.
        return FallbackingIdAndOptIdAndIdsLoader.of(scalarDatatypeLoader(), Datatype::parseFallbackScalar)
                .fallbackOnGetById()
                .fallbackOnFindById()
                .fallbackOnGetAllById(Datatype::getName)
                .logBeforeFallback(onlyOncePerIdFallbackLogger);
    }

    @Bean
    public AllValuesProvider<String> settingSectionLoader() {
        return new SpringDbSettingSectionLoader(jdbcTemplate, queryFactory);
    }

    @Bean
    public SettingTypeLoader settingTypeLoader() {
        // The setting type loader gets the fallbacking datatype loader. A datatype name found in
        // neither source is therefore handled by parseFallbackScalar.
        return new SpringDbSettingTypeLoader(jdbcTemplate, queryFactory, fallbackingScalarDatatypeLoader());
    }

    @Bean
    public CustomSettingLoader customSettingLoader() {
        // Reads custom settings from the database only. The composite bean below adds the injected
        // provider's values in front.
        return new SpringDbCustomSettingLoader(jdbcTemplate, queryFactory);
    }

    @Bean
    public AllBySectionsLoader<CustomSetting<String>> envVariablesAwareCustomSettingLoader() {
        // The provider-backed loader comes first, then a separate database loader instance, not
        // the customSettingLoader bean.
        return new CompositeCustomSettingLoader(
                new CustomSettingLoaderByAllProvider(customSettingValuesProvider),
                new SpringDbCustomSettingLoader(jdbcTemplate, queryFactory));
    }

    @Bean
    public IdAndOptIdAndIdsLoadable<LabeledValuesGroup<LabeledIdentified<String>>, String> iniAcceptableValuesGroupLoader() {
        // Groups are loaded from the database and kept in a static cache named after
        // LabeledValuesGroup's simple class name.
        return codebookLoaderBuilderFactory.create()
                .providedBy(new SpringDbAcceptableValuesGroupVIniLoader(jdbcTemplate, queryFactory))
                .staticCached(LabeledValuesGroup.class.getSimpleName())
                .fallbackWhenNotFoundById(id -> {
                    // A missing group id logs a warning naming the ini_valhod table and its
                    // id_valhod column. It then returns a new LabeledValuesGroup built with only
                    // that id, so lookups by id do not fail.
                    log.warn("V tabulce {} chybi skupina s {} = {}", "ini_valhod", "id_valhod", id);
                    return new LabeledValuesGroup<>(id);
                })
                .build();
    }

    // for each acceptable value group there is one datatype, there are therefore multiple acceptable values datatypes
    @Bean
    public IdAndOptIdAndIdsLoadable<ScalarDatatype, String> iniAcceptableValuesGroupValueDatatypeLoader() {
        // Each loaded group, including a fallback group, is converted to its datatype with
        // Datatype.acceptableValuesGroupValue.
        return ConvertingLoader.ofConvertingEachBy(iniAcceptableValuesGroupLoader(), group ->
                Datatype.acceptableValuesGroupValue(group));
    }

}
