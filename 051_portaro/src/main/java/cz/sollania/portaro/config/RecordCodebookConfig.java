/*
 * Wires the Spring beans through which the program looks up fonds and record statuses. A
 * JPA-backed, statically cached fond codebook is the base, and filtered views over it (document,
 * authority, enabled, periodical) stack one predicate each. Setting-driven providers then narrow
 * those views to the fonds listed under DOCUMENT_FONDS or AUTHORITY_FONDS, either per department
 * or at root level. Inheritance loaders combine a fond view with the fond inclusion codebook to
 * expand a fond into itself, its included fonds and its children. Once the application is ready,
 * fond converters are registered against the base codebook.
 */
package cz.sollania.portaro.config;

import cz.sollania.portaro.commons.contextual.ContextualProvider;
import cz.sollania.portaro.commons.object.AllValuesProvider;
import cz.sollania.portaro.commons.object.CompositeAllValuesProvider;
import cz.sollania.portaro.commons.object.FilteredAndSortedAllValuesProvider;
import cz.sollania.portaro.commons.object.Provider;
import cz.sollania.portaro.commons.object.ProviderByIdProvider;
import cz.sollania.portaro.commons.object.provider.SingleMatchingProvider;
import cz.sollania.portaro.commons.object.repo.AllByIdsLoadableByIdLoaderAdapter;
import cz.sollania.portaro.commons.object.repo.Codebook;
import cz.sollania.portaro.commons.object.repo.DefaultProvider;
import cz.sollania.portaro.commons.object.repo.FilteringCodebook;
import cz.sollania.portaro.commons.util.ListUtil;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.record.RecordSettingKeys;
import cz.sollania.portaro.record.RecordStatus;
import cz.sollania.portaro.record.fond.EntityToFondInclusionConverter;
import cz.sollania.portaro.record.fond.Fond;
import cz.sollania.portaro.record.fond.FondEntity;
import cz.sollania.portaro.record.fond.FondFromDtoConverter;
import cz.sollania.portaro.record.fond.FondInclusion;
import cz.sollania.portaro.record.fond.FondInclusionEntity;
import cz.sollania.portaro.record.fond.FondInheritanceLoader;
import cz.sollania.portaro.record.fond.FondRelationsMapProvider;
import cz.sollania.portaro.record.fond.FondType;
import cz.sollania.portaro.search.BasicMapSearchParams;
import cz.sollania.portaro.setting.SettingLoader;
import cz.sollania.portaro.tx.TransactionTemplateFactory;

import java.beans.ConstructorProperties;
import java.util.List;
import java.util.UUID;
import java.util.function.Function;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.boot.context.event.ApplicationReadyEvent;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.event.EventListener;

/**
 * As a full Configuration class, calls such as fondLoader() inside other bean methods go through
 * the Spring proxy and return the one singleton bean, so every filtered view wraps the same cached
 * codebook.
 */
@Configuration
@RequiredArgsConstructor(onConstructor = @__(@ConstructorProperties({
        "settingLoader",
        "codebookLoaderBuilderFactory",
        "converterRegisterer",
        "readonlyTransactionTemplateFactory"
})))
public class RecordCodebookConfig {
    // Supplies the DOCUMENT_FONDS and AUTHORITY_FONDS settings, both per department and at root
    // level.
    @NonNull
    private final SettingLoader settingLoader;

    @NonNull
    private final CodebookLoaderBuilderFactory codebookLoaderBuilderFactory;

    @NonNull
    private final ConverterRegisterer converterRegisterer;

    // Both FondInheritanceLoader instances receive the template that this factory's get() returns.
    @NonNull
    private final TransactionTemplateFactory readonlyTransactionTemplateFactory;

    @Bean
    public Provider<Fond> defaultDocumentFondProvider() {
        // The default is drawn from the document view, so a fond that isOfDocument rejects is
        // never a candidate.
        return DefaultProvider.byFirst(documentFondLoader());
    }

    @Bean
    public Provider<Fond> defaultNonPeriodicalDocumentFondProvider() {
        // A second filter sits over the document view, so a candidate must pass both isOfDocument
        // and the non-periodical test.
        return DefaultProvider.byFirst(FilteringCodebook.filteredAlways(documentFondLoader(), fond -> !fond.isPeriodical()));
    }

    @Bean
    public Provider<Fond> defaultPeriodicalDocumentFondProvider() {
        return DefaultProvider.byFirst(FilteringCodebook.filteredAlways(documentFondLoader(), Fond::isPeriodical));
    }

    @Bean
    public Provider<Fond> defaultAuthorityFondProvider() {
        return DefaultProvider.byFirst(authorityFondLoader());
    }

    @Bean
    public Codebook<Fond, Integer> fondLoader() {
        // Entities are read through JPA by their "id" attribute, converted one by one, then cached
        // under the name "Fond". Every other fond bean here reads through this cache.
        return codebookLoaderBuilderFactory.create()
                .providedByJpa(FondEntity.class, "id")
                .convertedEachBy(new FondFromDtoConverter())
                .staticCached(Fond.class.getSimpleName())
                .build();
    }

    @Bean
    public Codebook<RecordStatus, Integer> recordStatusLoader() {
        // Record statuses are a fixed enum, so the codebook is static and holds every status,
        // including the deprecated ones that stored records may still carry.
        return RecordStatus.CODEBOOK;
    }

    @Bean
    public Codebook<Fond, Integer> filteredFondCodebook() {
        // No converter or cache is added here; the values are the allowed document fonds together
        // with the allowed authority fonds, both taken from root-level settings.
        return codebookLoaderBuilderFactory.create()
                .providedBy(CompositeAllValuesProvider.of(
                        allowedDocumentFondsProvider(),
                        allowedAuthorityFondsProvider()
                ))
                .build();
    }

    @Bean
    public Codebook<Fond, Integer> authorityFondLoader() {
        return FilteringCodebook.filteredAlways(fondLoader(), Fond::isOfAuthority);
    }

    @Bean
    public Codebook<Fond, Integer> documentFondLoader() {
        return FilteringCodebook.filteredAlways(fondLoader(), Fond::isOfDocument);
    }

    @Bean({"allowedFondsDepartmentedProvider", "showableFondsDepartmentedProvider"})
    public ContextualProvider<Department, @NonNull List<Fond>> allowedFondsDepartmentedProvider() {
        // Both lists are computed for the same department, so changing either setting key for that
        // department changes this result. The two bean names resolve to this one provider.
        return department -> ListUtil.union(
                allowedDocumentFondsDepartmentedProvider().getOn(department),
                allowedAuthorityFondsDepartmentedProvider().getOn(department)
        );
    }

    @Bean
    public ContextualProvider<Department, @NonNull List<Fond>> allowedDocumentFondsDepartmentedProvider() {
        // The setting yields fond ids for the given department; andThen resolves them through the
        // document view, not through the full fond codebook.
        var departmentedProvider = settingLoader.getDepartmentedProvider(RecordSettingKeys.DOCUMENT_FONDS);
        var adapter = new AllByIdsLoadableByIdLoaderAdapter(documentFondLoader());
        return departmentedProvider.andThen(adapter::getAllByIds);
    }

    @Bean
    public ContextualProvider<Department, @NonNull Boolean> documentFondsDisabledProvider() {
        // Document fonds are off in a department which allows none of them.
        return allowedDocumentFondsDepartmentedProvider().andThen(List::isEmpty);
    }

    @Bean
    public ContextualProvider<Department, @NonNull List<Fond>> allowedAuthorityFondsDepartmentedProvider() {
        // Same pattern as the document variant, with ids resolved only against the authority view.
        var departmentedProvider = settingLoader.getDepartmentedProvider(RecordSettingKeys.AUTHORITY_FONDS);
        var adapter = new AllByIdsLoadableByIdLoaderAdapter(authorityFondLoader());
        return departmentedProvider.andThen(adapter::getAllByIds);
    }

    @Bean({"allowedDocumentFondsProvider", "readerShowableDocumentFondsProvider"})
    public AllValuesProvider<Fond> allowedDocumentFondsProvider() {
        // Pairs the document view with the root-level DOCUMENT_FONDS list; unlike the departmented
        // providers, no department takes part.
        return new FilteredAndSortedAllValuesProvider(
                documentFondLoader(),
                settingLoader.getOnRootProvidedList(RecordSettingKeys.DOCUMENT_FONDS)
        );
    }

    @Bean({"allowedAuthorityFondsProvider", "readerShowableAuthorityFondsProvider"})
    public AllValuesProvider<Fond> allowedAuthorityFondsProvider() {
        return new FilteredAndSortedAllValuesProvider(
                authorityFondLoader(),
                settingLoader.getOnRootProvidedList(RecordSettingKeys.AUTHORITY_FONDS)
        );
    }

    @Bean
    public AllValuesProvider<Fond> readerShowableFondsProvider() {
        // Built from the same two providers as filteredFondCodebook, but exposed as a plain
        // AllValuesProvider instead of a codebook.
        return CompositeAllValuesProvider.of(allowedDocumentFondsProvider(), allowedAuthorityFondsProvider());
    }

    @Bean
    public Provider<Fond> supplierAuthorityFondProvider() {
        // The fixed id is looked up in the full fond codebook, not in the authority or enabled
        // views.
        return ProviderByIdProvider.ofStaticId(fondLoader(), 61);
    }

    @Bean
    public Provider<@NonNull Fond> dayFondProvider() {
        // Searches the whole codebook for the fond that FondType.DAY matches; throwingWhenNull
        // makes the provider throw rather than return null when none matches, which the NonNull
        // type relies on.
        return SingleMatchingProvider.of(fondLoader(), FondType.DAY::matches).throwingWhenNull();
    }

    @Bean
    public Provider<Fond> desiderataFondProvider() {
        // Like the supplier provider, this looks up a fixed id in the full, unfiltered codebook.
        return ProviderByIdProvider.ofStaticId(fondLoader(), 21);
    }

    @Bean
    public Codebook<Fond, Integer> enabledFondsProvider() {
        return FilteringCodebook.filteredAlways(fondLoader(), Fond::isEnabled);
    }

    @Bean
    public Codebook<Fond, Integer> enabledDocumentFondsProvider() {
        // Stacks isOfDocument over the enabled view, so a fond must pass both predicates.
        return FilteringCodebook.filteredAlways(enabledFondsProvider(), Fond::isOfDocument);
    }

    /**
     * Like {@link #enabledIncludableFondsExpander()}, but over all fonds, disabled ones included.
     */
    @Bean
    public Function<Fond, List<Fond>> historicallyAssignableFondsExpander() {
        // The loader built here is not a bean of its own; only its method reference is exposed.
        // The full fond codebook serves every fond argument, and the relations map pairs it with
        // the inclusion codebook.
        return new FondInheritanceLoader(fondLoader(), fondLoader(), readonlyTransactionTemplateFactory.get(),
                new FondRelationsMapProvider(fondLoader(), fondInclusionLoader()))::getThisAndIncludedAndChildren;
    }

    @Bean
    public Codebook<FondInclusion, UUID> fondInclusionLoader() {
        // Unlike the fond codebook, no id attribute name is passed; entries are keyed by UUID and
        // cached under "FondInclusion".
        return codebookLoaderBuilderFactory.create()
                .providedByJpa(FondInclusionEntity.class)
                .convertedEachBy(new EntityToFondInclusionConverter())
                .staticCached(FondInclusion.class.getSimpleName())
                .build();
    }

    @Bean
    public FondInheritanceLoader enabledFondInheritanceLoader() {
        // The enabled view serves every fond argument, while the inclusion codebook is the same
        // one the historical expander uses.
        return new FondInheritanceLoader(enabledFondsProvider(), enabledFondsProvider(), readonlyTransactionTemplateFactory.get(),
                new FondRelationsMapProvider(enabledFondsProvider(), fondInclusionLoader()));
    }

    @Bean
    public Function<Fond, List<Fond>> enabledIncludableFondsExpander() {
        // Delegates to the enabled inheritance loader bean, so this expander and that bean share
        // one loader.
        return enabledFondInheritanceLoader()::getThisAndIncludedAndChildren;
    }

    /**
     * The kind "record" (of every record search) has all enabled fonds, its subkinds "document" and
     * "authority" theirs; any other kind (loan, exemplar, user...) has none.
     */
    @Bean
    public Function<String, List<Fond>> kindToEnabledFondsExpander() {
        // The switch runs on every call and reads enabledFondsProvider().getAll() afresh. For
        // example, "loan" falls to default and yields an empty list, while a null kind makes the
        // String switch throw NullPointerException.
        return kind -> switch (kind) {
            case "record" -> enabledFondsProvider().getAll();
            case BasicMapSearchParams.KIND_DOCUMENT -> Fond.filterDocumentFonds(enabledFondsProvider().getAll());
            case BasicMapSearchParams.KIND_AUTHORITY -> Fond.filterAuthorityFonds(enabledFondsProvider().getAll());
            default -> List.of();
        };
    }

    @Bean
    public Function<String, List<Fond>> subkindToEnabledFondsExpander() {
        // Returns the same singleton function as kindToEnabledFondsExpander, so subkinds resolve
        // by exactly the same rules.
        return kindToEnabledFondsExpander();
    }

    @EventListener(ApplicationReadyEvent.class)
    public void registerConverters() {
        // Runs once, when ApplicationReadyEvent fires. For string ids, "12" resolves through
        // getById(12), while a non-numeric string such as "abc" makes Integer.valueOf throw
        // NumberFormatException.
        converterRegisterer.registerForIntegerId(Fond.class, fondLoader())
                // JSON reads a fond by its number or, as the export form writes its fonds back, by its object's id
                .registerForStringId(Fond.class, id -> fondLoader().getById(Integer.valueOf(id)));
    }
}
