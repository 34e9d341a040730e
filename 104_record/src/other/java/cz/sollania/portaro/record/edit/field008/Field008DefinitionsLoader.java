/*
 * Assembles Field008Definitions from six injected entity providers plus two lookups on one
 * acceptable-values loader, and keeps the result in a Spring cache. getDefinitions builds the
 * whole bundle in one pass. clearCache, exposed through the CacheCleaner interface, empties that
 * cache so the next call reads the providers afresh.
 */
package cz.sollania.portaro.record.edit.field008;

import cz.sollania.portaro.commons.cache.CacheCleaner;
import cz.sollania.portaro.commons.object.AllValuesProvider;
import cz.sollania.portaro.commons.object.LabeledIdentified;
import cz.sollania.portaro.commons.object.repo.ByIdLoadable;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.NonNull;
import lombok.experimental.FieldDefaults;

import org.springframework.cache.annotation.CacheEvict;
import org.springframework.cache.annotation.Cacheable;

/**
 * Načítá možné položky v poli 008 z DB
 */
@AllArgsConstructor
@FieldDefaults(level = AccessLevel.PRIVATE, makeFinal = true)
public class Field008DefinitionsLoader implements CacheCleaner {

    @NonNull
    AllValuesProvider<Field008CodeEntity> codeEntityProvider;

    @NonNull
    ByIdLoadable<AllValuesProvider<? extends LabeledIdentified<?>>, String> acceptableValuesProviderLoader;

    @NonNull
    AllValuesProvider<Field008LabelEntity> labelEntitiesProvider;

    @NonNull
    AllValuesProvider<Field008DocumentTypeEntity> documentTypeEntitiesProvider;

    @NonNull
    AllValuesProvider<Field008PublicationStatusEntity> publicationStatusEntitiesProvider;

    @NonNull
    AllValuesProvider<Field008RecordModificationEntity> recordModificationEntitiesProvider;

    @NonNull
    AllValuesProvider<Field008CataloguingSourceEntity> cataloguingSourceEntitiesProvider;

    /**
     * Shared by the Cacheable and CacheEvict annotations below, so both act on the same cache.
     */
    public static final String CACHE_NAME = "field008definitions";

    /**
     * datový typ možných kódů pro dané country code
     */
    private static final String COUNTRY_CODES_DATATYPE = "VAL44A";

    /**
     * datový typ možných kódů pro dané language code
     */
    private static final String LANGUAGE_CODES_DATATYPE = "VAL63K";

    /**
     * @return definice možných položek pro 008
     */
    @Cacheable(CACHE_NAME)
    public Field008Definitions getDefinitions() {
        // The method takes no arguments, so the cache holds a single entry. On a miss every
        // provider is queried in argument order, and later calls through the Spring proxy return
        // the cached bundle until clearCache runs. Calls from inside this class bypass the proxy
        // and rebuild the bundle.
        return new Field008Definitions(
                codeEntityProvider.getAll(),
                labelEntitiesProvider.getAll(),
                documentTypeEntitiesProvider.getAll(),
                acceptableValuesProviderLoader.getById(COUNTRY_CODES_DATATYPE).getAll(),
                acceptableValuesProviderLoader.getById(LANGUAGE_CODES_DATATYPE).getAll(),
                publicationStatusEntitiesProvider.getAll(),
                recordModificationEntitiesProvider.getAll(),
                cataloguingSourceEntitiesProvider.getAll()
        );
    }

    /**
     * The empty body is enough because the CacheEvict annotation removes all entries of the cache
     * when the call goes through the Spring proxy.
     */
    @Override
    @CacheEvict(value = CACHE_NAME, allEntries = true)
    public void clearCache() {
    }
}
