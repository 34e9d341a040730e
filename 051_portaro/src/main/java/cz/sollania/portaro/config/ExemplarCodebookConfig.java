/*
 * Builds the Spring beans for the exemplar codebooks (statuses, accounts, loan categories,
 * acquisition ways, custom values, replacement ways, thematic groups, currencies and exchange
 * sets) and the providers that pick a default entry from them. Each codebook comes from the same
 * builder chain: a source (JDBC loader or JPA entity), an optional per-item converter, and a
 * static cache named after the item class. Several loaders are wrapped with department-scoped
 * default settings read through the setting loader. Once the application is ready, two listeners
 * publish these codebooks as acceptable-value sources for datatypes and as id-to-object
 * converters, so every bean must be buildable before that event.
 */
package cz.sollania.portaro.config;

import cz.sollania.portaro.commons.contextual.ContextualProvider;
import cz.sollania.portaro.commons.contextual.FallbackingContextualProvider;
import cz.sollania.portaro.commons.object.Provider;
import cz.sollania.portaro.commons.object.ProviderByIdProvider;
import cz.sollania.portaro.commons.object.repo.Codebook;
import cz.sollania.portaro.commons.object.repo.DefaultProvider;
import cz.sollania.portaro.database.InstantiingLabeledIdentifiableLoaderSpringDb;
import cz.sollania.portaro.datatype.DatatypedAcceptableValuesRegistry;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.exemplar.ExemplarType;
import cz.sollania.portaro.exemplar.account.Account;
import cz.sollania.portaro.exemplar.account.AccountEntity;
import cz.sollania.portaro.exemplar.account.EntityToAccountConverter;
import cz.sollania.portaro.exemplar.acquisitionway.AcquisitionWay;
import cz.sollania.portaro.exemplar.acquisitionway.AcquisitionWayEntity;
import cz.sollania.portaro.exemplar.acquisitionway.AcquisitionWayLoader;
import cz.sollania.portaro.exemplar.acquisitionway.CodebookDelegatingAcquisitionWayLoader;
import cz.sollania.portaro.exemplar.acquisitionway.EntityToAcquisitionWayConverter;
import cz.sollania.portaro.exemplar.customvalue.CustomValue;
import cz.sollania.portaro.exemplar.exchangeset.EntityToExchangeExemplarSetConverter;
import cz.sollania.portaro.exemplar.exchangeset.ExchangeExemplarSet;
import cz.sollania.portaro.exemplar.exchangeset.ExchangeExemplarSetEntity;
import cz.sollania.portaro.exemplar.exemplarstatus.CodebookDelegatingExemplarStatusLoader;
import cz.sollania.portaro.exemplar.exemplarstatus.ExemplarStatus;
import cz.sollania.portaro.exemplar.exemplarstatus.ExemplarStatusLoader;
import cz.sollania.portaro.exemplar.exemplarstatus.SpringDbExemplarStatusLoader;
import cz.sollania.portaro.exemplar.loancategory.CodebookDelegatingLoanCategoryLoader;
import cz.sollania.portaro.exemplar.loancategory.LoanCategory;
import cz.sollania.portaro.exemplar.loancategory.LoanCategoryLoader;
import cz.sollania.portaro.exemplar.loancategory.SpringDbLoanCategoryLoader;
import cz.sollania.portaro.exemplar.replacementway.ReplacementWay;
import cz.sollania.portaro.exemplar.thematicgroup.ThematicGroup;
import cz.sollania.portaro.exemplar.thematicgroup.ThematicGroupEntity;
import cz.sollania.portaro.exemplar.thematicgroup.ThematicGroupFromDtoConverter;
import cz.sollania.portaro.exemplar.volume.VolumePeriodicity;
import cz.sollania.portaro.finance.Currency;
import cz.sollania.portaro.finance.CurrencyEntity;
import cz.sollania.portaro.loan.ill.IllSettingKeys;
import cz.sollania.portaro.setting.SettingLoader;
import cz.sollania.portaro.sql.generator.QueryFactory;

import lombok.AllArgsConstructor;
import lombok.NonNull;

import org.springframework.boot.context.event.ApplicationReadyEvent;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.event.EventListener;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcOperations;

import static cz.sollania.portaro.config.SettingKeys.DEFAULT_ACQUISITION_WAY;
import static cz.sollania.portaro.config.SettingKeys.DEFAULT_LOAN_CATEGORY;
import static cz.sollania.portaro.config.SettingKeys.DEFAULT_STATUS;
import static cz.sollania.portaro.config.SettingKeys.DEFAULT_THEMATIC_GROUP;
import static cz.sollania.portaro.exemplar.ExemplarConstants.Datatype.CUSTOM_VALUE;
import static cz.sollania.portaro.exemplar.ExemplarConstants.Datatype.CUSTOM_VALUE_OLD;
import static cz.sollania.portaro.exemplar.ExemplarConstants.Datatype.EXEMPLAR_STATUS;
import static cz.sollania.portaro.exemplar.ExemplarConstants.Datatype.THEMATIC_GROUP;
import static cz.sollania.portaro.loan.LoanConstants.Datatype.LOAN_CATEGORY;

@Configuration
@AllArgsConstructor
public class ExemplarCodebookConfig {

    @NonNull private final NamedParameterJdbcOperations jdbcTemplate;
    @NonNull private final QueryFactory queryFactory;
    @NonNull private final ConverterRegisterer converterRegisterer;
    /**
     * Supplies the department-scoped providers of the configured default ids used by the status,
     * loan category, acquisition way and thematic group beans.
     */
    @NonNull private final SettingLoader settingLoader;
    /**
     * Passed with the default setting to the status and loan category loaders.
     */
    @NonNull private final Provider<Department> rootDepartmentProvider;
    @NonNull private final CodebookLoaderBuilderFactory codebookLoaderBuilderFactory;
    /**
     * This registry and the next one have the same type. registerAcceptableValuesProviders fills
     * both with the same entries, so a datatype added there should go into each.
     */
    @NonNull private final DatatypedAcceptableValuesRegistry allowedDatatypeToAllValuesProviderMap;
    @NonNull private final DatatypedAcceptableValuesRegistry allDatatypeToAllValuesProviderMap;



    @Bean
    public ExemplarStatusLoader exemplarStatusLoader(){
        // The JDBC loader is the source, and the cache is keyed by the simple class name. Every
        // codebook in this class follows that naming, so two item classes with the same simple
        // name would share a cache name.
        final Codebook<ExemplarStatus, Integer> cachedCodebook = codebookLoaderBuilderFactory.create()
                .providedBy(new SpringDbExemplarStatusLoader(jdbcTemplate, queryFactory))
                .staticCached(ExemplarStatus.class.getSimpleName())
                .build();
        // The returned loader gets the cached codebook, the department setting of the default
        // status id and the root department together. The cached codebook is what callers reach
        // through this bean.
        return new CodebookDelegatingExemplarStatusLoader(cachedCodebook, settingLoader.getDepartmentedProvider(DEFAULT_STATUS), rootDepartmentProvider);
    }



    /* ACCOUNTS */

    @Bean
    public Codebook<Account, String> accountLoader(){
        // Entities are read through JPA with the "order" argument and converted one by one to
        // Account before caching. The key type is String.
        return codebookLoaderBuilderFactory.create()
                .providedByJpa(AccountEntity.class, "order")
                .convertedEachBy(new EntityToAccountConverter())
                .staticCached(Account.class.getSimpleName())
                .build();
    }



    @Bean
    public Provider<@NonNull Account> defaultAccountProvider(){
        // The default account is chosen from the cached codebook by its dflt flag, not by a
        // setting.
        return DefaultProvider.byPredicate(accountLoader(), Account::getDflt);
    }



    /* LOAN CATEGORIES */

    @Bean
    public LoanCategoryLoader loanCategoryLoader(){
        // Built the same way as the status loader, with a String key instead of Integer.
        final Codebook<LoanCategory, String> cachedCodebook = codebookLoaderBuilderFactory.create()
                .providedBy(new SpringDbLoanCategoryLoader(jdbcTemplate, queryFactory))
                .staticCached(LoanCategory.class.getSimpleName())
                .build();
        return new CodebookDelegatingLoanCategoryLoader(cachedCodebook, settingLoader.getDepartmentedProvider(DEFAULT_LOAN_CATEGORY), rootDepartmentProvider);
    }



    @Bean
    public ContextualProvider<Department, @NonNull LoanCategory> defaultIllLoanCategoryProvider(){
        // The ILL setting's id is mapped through the loan category loader's getById. Unlike the
        // thematic group default below, no fallback provider is attached here.
        return settingLoader.getDepartmentedProvider(IllSettingKeys.DEFAULT_LOAN_CATEGORY)
                .andThenFastReturningNull(loanCategoryLoader()::getById);
    }



    /* ACQUISITION WAYS */

    @Bean
    public AcquisitionWayLoader acquisitionWayLoader(){
        final Codebook<AcquisitionWay, String> codebook = codebookLoaderBuilderFactory.create()
                .providedByJpa(AcquisitionWayEntity.class, "order")
                .convertedEachBy(new EntityToAcquisitionWayConverter())
                .staticCached(AcquisitionWay.class.getSimpleName())
                .build();
        // The fallback default is the first acquisition way in the codebook, so reordering the
        // entries changes which one is used when no default is configured.
        final Provider<@NonNull AcquisitionWay> defaultAcquisitionWayIdDepartmentedProvider = DefaultProvider.byFirst(codebook);
        // The loader gets the codebook, the department setting of the default id and the
        // first-entry provider as its second default source.
        return new CodebookDelegatingAcquisitionWayLoader(codebook, settingLoader.getDepartmentedProvider(DEFAULT_ACQUISITION_WAY), defaultAcquisitionWayIdDepartmentedProvider);
    }



    /* CUSTOM VALUES */

    @Bean
    public Codebook<CustomValue, String> customValueLoader(){
        // Built directly from the item class and four string arguments, with no converter step.
        // The same loader class is used for replacement ways with different arguments.
        final InstantiingLabeledIdentifiableLoaderSpringDb<CustomValue, String> loader = new InstantiingLabeledIdentifiableLoaderSpringDb<>(jdbcTemplate, queryFactory, CustomValue.class, "def_stavz", "id_stavz", "popis", "poradi");
        // Enables name trimming on the loader before it is handed to the builder.
        loader.setTrimName(true);
        return codebookLoaderBuilderFactory.create()
                .providedBy(loader)
                .staticCached(CustomValue.class.getSimpleName())
                .build();
    }



    /* REPLACEMENT WAYS */

    @Bean
    public Codebook<ReplacementWay, String> replacementWayLoader(){
        // The second and fourth string arguments are the same value here, while the custom value
        // loader uses different ones.
        final InstantiingLabeledIdentifiableLoaderSpringDb<ReplacementWay, String> loader = new InstantiingLabeledIdentifiableLoaderSpringDb<>(jdbcTemplate, queryFactory, ReplacementWay.class, "def_zpnahr", "kod", "popis", "kod");
        loader.setTrimName(true);
        return codebookLoaderBuilderFactory.create()
                .providedBy(loader)
                .staticCached(ReplacementWay.class.getSimpleName())
                .build();
    }




    /* THEMATIC GROUPS */

    @Bean
    public Codebook<ThematicGroup, String> thematicGroupLoader(){
        // The converter turns each JPA entity into a ThematicGroup before the result is cached.
        return codebookLoaderBuilderFactory.create()
                .providedByJpa(ThematicGroupEntity.class, "order")
                .convertedEachBy(new ThematicGroupFromDtoConverter())
                .staticCached(ThematicGroup.class.getSimpleName())
                .build();
    }



    @Bean
    public ContextualProvider<Department, @NonNull ThematicGroup> defaultThematicGroupProvider(){
        // The first provider maps the department's configured id through getById. The second
        // always yields the first thematic group in the codebook and is the fallback source.
        return FallbackingContextualProvider.of(
                settingLoader.getDepartmentedProvider(DEFAULT_THEMATIC_GROUP)
                        .andThenFastReturningNull(thematicGroupLoader()::getById),
                DefaultProvider.byFirst(thematicGroupLoader()));
    }



    @Bean
    public ContextualProvider<Department, @NonNull ThematicGroup> defaultIllThematicGroupProvider(){
        // Returns the same provider bean as defaultThematicGroupProvider, so ILL has no separate
        // setting and any change there applies to both.
        return defaultThematicGroupProvider();
    }



    /* CURRENCIES */

    @Bean
    public Codebook<Currency, String> currencyLoader(){
        // No ordering argument is given, unlike the other JPA codebooks. The lambda copies only
        // the id and name into Currency.
        return codebookLoaderBuilderFactory.create()
                .providedByJpa(CurrencyEntity.class)
                .convertedEachBy((CurrencyEntity entity) -> new Currency(entity.getId(), entity.getName()))
                .staticCached(Currency.class.getSimpleName())
                .build();
    }

    /**
     * The default currency is CZK, loaded from def_meny.
     */
    @Bean
    public Provider<@NonNull Currency> defaultCurrencyProvider(){
        // The id is fixed in code rather than read from a setting, so departments cannot override
        // it.
        return ProviderByIdProvider.ofStaticId(currencyLoader(), Currency.CZK);
    }



    /* EXCHANGE EXEMPLARS */

    @Bean
    public Codebook<ExchangeExemplarSet, Integer> exchangeExemplarSetLoader(){
        // Exchange sets are keyed by Integer and are registered with registerForIntegerId only.
        return codebookLoaderBuilderFactory.create()
                .providedByJpa(ExchangeExemplarSetEntity.class)
                .convertedEachBy(new EntityToExchangeExemplarSetConverter())
                .staticCached(ExchangeExemplarSet.class.getSimpleName())
                .build();
    }



    /**
     * Runs on ApplicationReadyEvent, after the context has created every bean, so the loader calls
     * here return the finished cached beans. Five datatypes are registered, each in both
     * registries, and the custom value codebook serves two of them.
     */
    @EventListener(ApplicationReadyEvent.class)
    public void registerAcceptableValuesProviders(){
        allowedDatatypeToAllValuesProviderMap.registerEquals(CUSTOM_VALUE, customValueLoader());
        allDatatypeToAllValuesProviderMap.registerEquals(CUSTOM_VALUE, customValueLoader());
        allowedDatatypeToAllValuesProviderMap.registerEquals(CUSTOM_VALUE_OLD, customValueLoader());
        allDatatypeToAllValuesProviderMap.registerEquals(CUSTOM_VALUE_OLD, customValueLoader());
        allowedDatatypeToAllValuesProviderMap.registerEquals(EXEMPLAR_STATUS, exemplarStatusLoader());
        allDatatypeToAllValuesProviderMap.registerEquals(EXEMPLAR_STATUS, exemplarStatusLoader());
        allowedDatatypeToAllValuesProviderMap.registerEquals(THEMATIC_GROUP, thematicGroupLoader());
        allDatatypeToAllValuesProviderMap.registerEquals(THEMATIC_GROUP, thematicGroupLoader());
        allowedDatatypeToAllValuesProviderMap.registerEquals(LOAN_CATEGORY, loanCategoryLoader());
        allDatatypeToAllValuesProviderMap.registerEquals(LOAN_CATEGORY, loanCategoryLoader());
    }



    @EventListener(ApplicationReadyEvent.class)
    public void registerConverters(){
        // The registerer returns itself from each call, which allows the chain. ExemplarStatus,
        // ExemplarType and VolumePeriodicity are registered for both Integer and String ids. Their
        // String variants parse the id with Integer.valueOf, so "3" resolves to the entry with id
        // 3, while a non-numeric string throws NumberFormatException instead of returning nothing.
        converterRegisterer.registerForStringId(Account.class, accountLoader())
                .registerForStringId(AcquisitionWay.class, acquisitionWayLoader())
                .registerForStringId(Currency.class, currencyLoader())
                .registerForStringId(CustomValue.class, customValueLoader())
                .registerForIntegerId(ExchangeExemplarSet.class, exchangeExemplarSetLoader())
                .registerForIntegerId(ExemplarStatus.class, exemplarStatusLoader())
                // JSON reads a status and a type by their numbers or, as the exemplar form writes them back, by their objects' ids
                .registerForStringId(ExemplarStatus.class, id -> exemplarStatusLoader().getById(Integer.valueOf(id)))
                .registerForIntegerId(ExemplarType.class, ExemplarType.CODEBOOK)
                .registerForStringId(ExemplarType.class, id -> ExemplarType.CODEBOOK.getById(Integer.valueOf(id)))
                .registerForStringId(LoanCategory.class, loanCategoryLoader())
                .registerForStringId(ReplacementWay.class, replacementWayLoader())
                .registerForStringId(ThematicGroup.class, thematicGroupLoader())
                .registerForIntegerId(VolumePeriodicity.class, VolumePeriodicity.CODEBOOK)
                // JSON reads a periodicity by its number or, as the volume form writes it back, by its object's id
                .registerForStringId(VolumePeriodicity.class, id -> VolumePeriodicity.CODEBOOK.getById(Integer.valueOf(id)));
    }

}
