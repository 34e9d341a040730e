/*
 * Caches per user the fond lists returned by a delegate loader. Entries are stored under the user
 * id and only for evided users. clearCache drops every entry at once, so callers changing fond
 * permissions can invalidate all users together.
 */
package cz.sollania.portaro.record.sec;

import cz.sollania.portaro.commons.cache.CacheCleaner;
import cz.sollania.portaro.record.fond.Fond;
import cz.sollania.portaro.user.BasicUser;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.NonNull;

import org.springframework.cache.annotation.CacheEvict;
import org.springframework.cache.annotation.Cacheable;

@AllArgsConstructor
public class CachingEditableEditorFondsLoader implements UserFondsLoader, CacheCleaner {

    public static final String CACHE_NAME = "editableEditorFonds";

    @NonNull
    private final UserFondsLoader delegate;

    /**
     * Non-evided users skip the cache and hit the delegate on every call. With sync set,
     * concurrent misses for one id compute the value only once.
     */
    @Override
    @Cacheable(
            value = CACHE_NAME,
            key = "#user.id",
            sync = true,
            condition = "#user.evided"
    )
    public List<Fond> getAllByUser(BasicUser user) {
        return this.delegate.getAllByUser(user);
    }

    /**
     * The body is intentionally empty. Eviction of all entries is done by the annotation and takes
     * effect only when called through the Spring proxy.
     */
    @Override
    @CacheEvict(value = CACHE_NAME, allEntries = true)
    public void clearCache() {
    }
}
