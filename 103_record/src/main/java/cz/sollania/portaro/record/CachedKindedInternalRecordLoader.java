/*
 * Wraps a KindedInternalRecordLoader that loads records by numeric kinded id and always queries
 * it, using the uuid-keyed cache only to swap in richer copies. Each returned record is replaced
 * by its cached counterpart when that counterpart has a detail; otherwise the returned record is
 * stored in the cache, overwriting any cached copy without a detail. The result keeps the
 * delegate's order and size.
 */
package cz.sollania.portaro.record;

import cz.sollania.portaro.commons.cache.DynamicCache;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Optional;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

@Slf4j
@RequiredArgsConstructor
public class CachedKindedInternalRecordLoader implements KindedInternalRecordLoader {

    @NonNull
    private final DynamicCache<Record> cache;
    @NonNull
    private final KindedInternalRecordLoader delegate;

    @Override
    public List<Record> getDocumentsByKindedIds(@NonNull List<Integer> kindedIds) {
        Objects.requireNonNull(kindedIds, "kindedIds is marked non-null but is null");

        return replaceWithCachedDetailedOrAddToCache(
                delegate.getDocumentsByKindedIds(kindedIds)
        );
    }

    @Override
    public List<Record> getAuthoritiesByKindedIds(@NonNull List<Integer> kindedIds) {
        Objects.requireNonNull(kindedIds, "kindedIds is marked non-null but is null");

        return replaceWithCachedDetailedOrAddToCache(
                delegate.getAuthoritiesByKindedIds(kindedIds)
        );
    }

    @NonNull
    private List<Record> replaceWithCachedDetailedOrAddToCache(List<Record> nonDetailedDatabasedRecords) {
        List<Record> resultRecords = new ArrayList<>(nonDetailedDatabasedRecords.size());

        for (Record databasedRecord : nonDetailedDatabasedRecords) {
            Optional<Record> recordFromCache = cache.findById(databasedRecord.getId());

            // A cached copy without a detail offers nothing over the delegate's record, so only
            // detailed copies are reused.
            if (recordFromCache.isPresent() && recordFromCache.get().getDetail() != null) {
                resultRecords.add(recordFromCache.get());
            } else {
                cache.add(databasedRecord.getId(), databasedRecord);
                resultRecords.add(databasedRecord);
            }
        }

        return resultRecords;
    }
}
