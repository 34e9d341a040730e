/*
 * Caches the delegate's editable fonds per user id in the Spring cache named by CACHE_NAME. Only
 * users whose evided flag is true are cached; others reach the delegate on every call.
 */
package cz.sollania.portaro.record.sec;

import cz.sollania.portaro.commons.cache.CacheCleaner;
import cz.sollania.portaro.record.fond.Fond;
import cz.sollania.portaro.user.BasicUser;

import java.util.List;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.cache.annotation.CacheEvict;
import org.springframework.cache.annotation.Cacheable;

@RequiredArgsConstructor
public class CachingUserEditableFondsLoader
        implements UserEditableFondsLoader, CacheCleaner {

    public static final String CACHE_NAME = "userEditableFonds";

    @NonNull
    private final UserEditableFondsLoader delegate;

    /**
     * With sync = true, one caller computes a missing entry while concurrent callers for the same
     * user id wait for it.
     */
    @Cacheable(value = CACHE_NAME, key = "#user.id", sync = true, condition = "#user.evided")
    @Override
    public List<Fond> getAllByUser(BasicUser user) {
        return delegate.getAllByUser(user);
    }

    /**
     * The body is empty because the annotation's proxy evicts all entries around the call.
     */
    @CacheEvict(value = CACHE_NAME, allEntries = true)
    public void clearCache() {}
}
