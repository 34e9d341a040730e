/*
 * Caches the delegate's departments per user: the first call for an evided user goes to the
 * delegate and the list is stored under the user id, and later calls return it until clearCache
 * drops every entry.
 */
package cz.sollania.portaro.user.sec;

import cz.sollania.portaro.commons.cache.CacheCleaner;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.user.BasicUser;
import cz.sollania.portaro.user.UserDepartmentsLoader;

import java.util.List;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.cache.annotation.CacheEvict;
import org.springframework.cache.annotation.Cacheable;

@RequiredArgsConstructor
public class CachingUserEditableDepartmentsLoader implements UserDepartmentsLoader, CacheCleaner {

    public static final String CACHE_NAME = "userEditableDepartments";

    @NonNull
    private final UserDepartmentsLoader delegate;

    /**
     * Keyed by user id; users that are not evided skip the cache.
     */
    @Override
    @Cacheable(
            value = CACHE_NAME,
            key = "#user.id",
            sync = true,
            condition = "#user.evided"
    )
    public List<Department> getAllByUser(BasicUser user) {
        return this.delegate.getAllByUser(user);
    }

    /**
     * The empty body is enough: the annotation does the eviction, and only for calls that go
     * through the Spring proxy.
     */
    @Override
    @CacheEvict(value = CACHE_NAME, allEntries = true)
    public void clearCache() {
    }
}
