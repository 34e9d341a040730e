/*
 * Builds one Field007Definitions from every document category, code and label entity, and stores
 * the result in the Spring cache field007definitions. Because getDefinitions takes no arguments,
 * all calls share a single cached entry until clearCache evicts it, and the next call then reloads
 * all three lists.
 */
package cz.sollania.portaro.record.edit.field007;

import cz.sollania.portaro.commons.cache.CacheCleaner;
import cz.sollania.portaro.commons.object.AllValuesProvider;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.cache.annotation.CacheEvict;
import org.springframework.cache.annotation.Cacheable;

@RequiredArgsConstructor
public class Field007DefinitionsLoader implements CacheCleaner {

    @NonNull
    private final AllValuesProvider<Field007DocumentCategoryEntity> documentTypeEntityProvider;

    @NonNull
    private final AllValuesProvider<Field007CodeEntity> codeEntityProvider;

    @NonNull
    private final AllValuesProvider<Field007LabelEntity> labelEntityProvider;

    public static final String CACHE_NAME = "field007definitions";

    @Cacheable(CACHE_NAME)
    public Field007Definitions getDefinitions() {
        return new Field007Definitions(documentTypeEntityProvider.getAll(), codeEntityProvider.getAll(), labelEntityProvider.getAll());
    }

    @Override
    @CacheEvict(value = CACHE_NAME, allEntries = true)
    public void clearCache() {
    }

}
