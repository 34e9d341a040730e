/*
 * Loads documents and authorities by kinded integer IDs by passing straight through to an internal
 * kinded loader. Detailed variants take the list from the plain method and have the detail loader
 * fill detail into those same record objects. They then return that list.
 */
package cz.sollania.portaro.record;

import cz.sollania.portaro.commons.object.repo.AllByIdsLoadable;
import cz.sollania.portaro.logging.ExecutionTimeLogged;
import cz.sollania.portaro.record.detail.IdentifiedFieldContainer;

import java.util.List;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

@Slf4j
@RequiredArgsConstructor
public class KindedDelegatingRecordsByIdsLoader implements KindedRecordLoader {
    private final @NonNull KindedInternalRecordLoader internalRecordAllByIdsLoader;
    private final @NonNull AllByIdsLoadable<IdentifiedFieldContainer, Record> recordDetailLoader;

    @ExecutionTimeLogged
    @Override
    public List<Record> getDocumentsByKindedIds(@NonNull List<Integer> kindedIds) {
        return internalRecordAllByIdsLoader.getDocumentsByKindedIds(kindedIds);
    }

    @ExecutionTimeLogged
    @Override
    public List<Record> getDetailedDocumentsByKindedIds(@NonNull List<@NonNull Integer> kindedIds) {
        List<Record> databasedRecords = getDocumentsByKindedIds(kindedIds);
        // Works on the records in place; the returned list is the one fetched above.
        RichRecordLoader.loadRecordDetailsIfMissing(recordDetailLoader, databasedRecords);
        return databasedRecords;
    }

    @ExecutionTimeLogged
    @Override
    public List<Record> getAuthoritiesByKindedIds(@NonNull List<Integer> kindedIds) {
        return internalRecordAllByIdsLoader.getAuthoritiesByKindedIds(kindedIds);
    }

    @ExecutionTimeLogged
    @Override
    public @NonNull List<Record> getDetailedAuthoritiesByKindedIds(@NonNull List<@NonNull Integer> kindedIds) {
        List<Record> databasedRecords = getAuthoritiesByKindedIds(kindedIds);
        // Same in-place detail filling as for documents.
        RichRecordLoader.loadRecordDetailsIfMissing(recordDetailLoader, databasedRecords);
        return databasedRecords;
    }
}
