/*
 * Finds, for a given fond, the field number of the entry-element row in the styles table and
 * caches it per fond id as a string. getByFond loads the fond and probes for a style row with the
 * fond's web style id and entryElement set. If none matches, it retries using the fond's own id as
 * the style id. clearCache drops all cached results.
 */
package cz.sollania.portaro.record.detail.data;

import cz.sollania.portaro.commons.cache.CacheCleaner;
import cz.sollania.portaro.commons.object.repo.ByIdLoadable;
import cz.sollania.portaro.commons.object.repo.ItemNotFoundException;
import cz.sollania.portaro.record.fond.Fond;

import java.util.Optional;

import lombok.AccessLevel;
import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.experimental.FieldDefaults;
import lombok.extern.slf4j.Slf4j;

import org.springframework.cache.annotation.CacheEvict;
import org.springframework.cache.annotation.Cacheable;
import org.springframework.data.domain.Example;
import org.springframework.data.jpa.repository.JpaRepository;

@Slf4j
@RequiredArgsConstructor
@FieldDefaults(makeFinal = true, level = AccessLevel.PRIVATE)
public class ShowableAuthorityFieldNumberByFondLoader implements CacheCleaner {

    public static final String CACHE_NAME = "showableAuthorityFieldNumbers";

    @NonNull
    ByIdLoadable<Fond, Integer> fondLoader;
    @NonNull
    JpaRepository<ViewableFieldEntity, Long> jpa;

    /**
     * The result is cached per fondId. When both lookups fail, the exception propagates and
     * nothing is stored, so a later call tries again.
     */
    @Cacheable(CACHE_NAME)
    public String getByFond(@NonNull Integer fondId) {
        var fond = fondLoader.getById(fondId);
        var one = this.findByStyleId(fond
                        .getWebStyleId())
                .or(() -> {
                    // The fallback is logged at error level because a missing row for the web
                    // style id is treated as a configuration gap.
                    log.error("No entry element set for fond {} with web style id {}. Trying to find by fond id.", fondId, fond.getWebStyleId());
                    return this.findByStyleId(fond.getId());
                })
                .orElseThrow(() -> new ItemNotFoundException(
                        "Entry element (%s)".formatted(ViewableFieldEntity.class.getSimpleName()),
                        "Fond %s".formatted(fondId)
                ));
        // Only the field number is returned, as a string: a matching row with fieldNumber 100
        // yields "100".
        return String.valueOf(one
                .getFieldNumber());
    }

    private Optional<ViewableFieldEntity> findByStyleId(Integer styleId) {
        // This is a query-by-example probe. Null properties are ignored by the default matcher, so
        // only styleId and entryElement = true filter the rows. findOne fails if more than one row
        // matches.
        var probe = new ViewableFieldEntity(styleId, null, null, null, null, null, true);
        return jpa.findOne(Example.of(probe));
    }

    @CacheEvict(value = CACHE_NAME, allEntries = true)
    public void clearCache() {
    }

}
