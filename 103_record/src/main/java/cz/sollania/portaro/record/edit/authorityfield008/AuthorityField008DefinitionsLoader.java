/*
 * Builds one AuthorityField008Definitions object from nineteen injected providers, one for each
 * authority field 008 position, and caches it in a Spring cache. The first call to getDefinitions,
 * or the first call after clearCache, reads every provider. Later calls that go through the Spring
 * proxy return the cached object. As a CacheCleaner, clearCache empties the cache so that the next
 * read rebuilds the definitions from the providers.
 */
package cz.sollania.portaro.record.edit.authorityfield008;

import cz.sollania.portaro.commons.cache.CacheCleaner;
import cz.sollania.portaro.commons.object.Provider;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.cache.annotation.CacheEvict;
import org.springframework.cache.annotation.Cacheable;

@RequiredArgsConstructor
public class AuthorityField008DefinitionsLoader implements CacheCleaner {

    /**
     * All providers share one type, so wiring them in the wrong constructor order still compiles
     * but puts definitions in the wrong positions.
     */
    @NonNull private final Provider<AuthorityField008Position> directOrIndirectGeographicSubdivisionProvider;
    @NonNull private final Provider<AuthorityField008Position> romanizationSchemeProvider;
    @NonNull private final Provider<AuthorityField008Position> languageOfCatalogProvider;
    @NonNull private final Provider<AuthorityField008Position> kindOfRecordProvider;
    @NonNull private final Provider<AuthorityField008Position> descriptiveCatalogingRulesProvider;
    @NonNull private final Provider<AuthorityField008Position> subjectHeadingSystemThesaurusProvider;
    @NonNull private final Provider<AuthorityField008Position> typeOfSeriesProvider;
    @NonNull private final Provider<AuthorityField008Position> numberedOrUnnumberedSeriesProvider;
    @NonNull private final Provider<AuthorityField008Position> headingUseMainOrAddedEntryProvider;
    @NonNull private final Provider<AuthorityField008Position> headingUseSubjectAddedEntryProvider;
    @NonNull private final Provider<AuthorityField008Position> headingUseSeriesAddedEntryProvider;
    @NonNull private final Provider<AuthorityField008Position> typeOfSubjectSubdivisionProvider;
    @NonNull private final Provider<AuthorityField008Position> typeOfGovernmentAgencyProvider;
    @NonNull private final Provider<AuthorityField008Position> referenceEvaluationProvider;
    @NonNull private final Provider<AuthorityField008Position> recordUpdateInProcessProvider;
    @NonNull private final Provider<AuthorityField008Position> undifferentiatedPersonalNameProvider;
    @NonNull private final Provider<AuthorityField008Position> levelOfEstablishmentProvider;
    @NonNull private final Provider<AuthorityField008Position> modifiedRecordProvider;
    @NonNull private final Provider<AuthorityField008Position> catalogingSourceProvider;

    /**
     * Both the caching and the eviction annotations read this name, so they always refer to the
     * same cache.
     */
    public static final String CACHE_NAME = "authorityField008definitions";

    /**
     * getDefinitions takes no arguments, so Spring's default key generator stores a single entry
     * under an empty key.
     */
    @Cacheable(CACHE_NAME)
    public AuthorityField008Definitions getDefinitions() {
        // The argument order must match the AuthorityField008Definitions constructor. If any
        // provider throws, the exception propagates and nothing is cached.
        return new AuthorityField008Definitions(
            directOrIndirectGeographicSubdivisionProvider.get(),
            romanizationSchemeProvider.get(),
            languageOfCatalogProvider.get(),
            kindOfRecordProvider.get(),
            descriptiveCatalogingRulesProvider.get(),
            subjectHeadingSystemThesaurusProvider.get(),
            typeOfSeriesProvider.get(),
            numberedOrUnnumberedSeriesProvider.get(),
            headingUseMainOrAddedEntryProvider.get(),
            headingUseSubjectAddedEntryProvider.get(),
            headingUseSeriesAddedEntryProvider.get(),
            typeOfSubjectSubdivisionProvider.get(),
            typeOfGovernmentAgencyProvider.get(),
            referenceEvaluationProvider.get(),
            recordUpdateInProcessProvider.get(),
            undifferentiatedPersonalNameProvider.get(),
            levelOfEstablishmentProvider.get(),
            modifiedRecordProvider.get(),
            catalogingSourceProvider.get()
        );
    }

    // Eviction is performed by the annotation
    @CacheEvict(value = CACHE_NAME, allEntries = true)
    public void clearCache() {
    }

}
