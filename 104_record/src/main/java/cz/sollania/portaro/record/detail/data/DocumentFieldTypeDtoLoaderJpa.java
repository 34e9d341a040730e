/*
 * Loads all document field type rows through a JPA repository and keeps the full list cached under
 * one entry. Calling clearCache drops that entry, so the following getAll call queries the
 * database afresh.
 */
package cz.sollania.portaro.record.detail.data;

import cz.sollania.portaro.commons.cache.CacheCleaner;
import cz.sollania.portaro.commons.object.AllValuesProvider;

import java.util.List;

import lombok.AccessLevel;
import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.experimental.FieldDefaults;

import org.springframework.cache.annotation.CacheEvict;
import org.springframework.cache.annotation.Cacheable;
import org.springframework.data.jpa.repository.JpaRepository;

@RequiredArgsConstructor
@FieldDefaults(makeFinal = true, level = AccessLevel.PRIVATE)
public class DocumentFieldTypeDtoLoaderJpa implements AllValuesProvider<DocumentFieldTypeEntity>, CacheCleaner {

    public static final String CACHE_NAME = "documentFieldTypes";

    @NonNull
    JpaRepository<DocumentFieldTypeEntity, Long> jpa;

    @Override
    @Cacheable(value = CACHE_NAME, sync = true)
    public List<DocumentFieldTypeEntity> getAll() {
        return jpa.findAll();
    }

    /**
     * The body is intentionally empty; all eviction comes from the annotation and needs the call
     * to pass through the Spring proxy.
     */
    @CacheEvict(value = CACHE_NAME, allEntries = true)
    public void clearCache() {
    }

}
