/*
 * Puts a Spring cache in front of another RecordEditLevelProvider, keyed by record id, and
 * deleteFromCacheById drops one stored level so the next lookup reaches the delegate again.
 */
package cz.sollania.portaro.record.operation;

import cz.sollania.portaro.commons.cache.CacheDeletableById;
import cz.sollania.portaro.record.Record;
import cz.sollania.portaro.user.role.editor.EditLevel;

import java.beans.ConstructorProperties;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.cache.annotation.CacheEvict;
import org.springframework.cache.annotation.Cacheable;

@RequiredArgsConstructor(onConstructor_ = @ConstructorProperties("delegate"))
public class CachingRecordEditLevelProvider implements RecordEditLevelProvider, CacheDeletableById {

    public static final String CACHE_NAME = "recordEditLevel";

    @NonNull
    private final RecordEditLevelProvider delegate;

    @Override
    @Cacheable(value = CACHE_NAME, key = "#record.id", sync = true)
    public EditLevel getRecordEditLevel(Record record) {
        return delegate.getRecordEditLevel(record);
    }

    /**
     * The evicted key is the recordId argument, so it must equal the record id used as the cache
     * key above.
     */
    @CacheEvict(CACHE_NAME)
    @Override
    public void deleteFromCacheById(Object recordId) {
        // eviction itself is done by @CacheEvict
    }
}
