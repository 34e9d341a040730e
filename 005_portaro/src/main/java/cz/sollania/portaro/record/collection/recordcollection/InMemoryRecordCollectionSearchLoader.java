/*
 * Filters collections from an in-memory repository with the same search params the database loader
 * handles. Each present param is ANDed as a stream filter, and the result is sorted unless only a
 * count is wanted. subtreeIds serves the ancestor param by following parent links over all stored
 * collections.
 */
package cz.sollania.portaro.record.collection.recordcollection;

import cz.sollania.portaro.commons.object.repo.InMemoryRepository;
import cz.sollania.portaro.record.collection.RecordCollectionConstants;
import cz.sollania.portaro.record.collection.recordcollectioncategory.RecordCollectionCategory;
import cz.sollania.portaro.record.collection.utils.ShowableRecordCollectionsSearchParameter;
import cz.sollania.portaro.search.AbstractInMemorySearchLoader;
import cz.sollania.portaro.search.MapBackedParams;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Stream;

import lombok.NonNull;

/**
 * Searches the collections held in memory (of the session). Collections in memory have no items
 * here, so a search by record finds none of them. Sorted as the database loader sorts: by order,
 * then by name in the Czech alphabet.
 */
public class InMemoryRecordCollectionSearchLoader extends AbstractInMemorySearchLoader<MapBackedParams, RecordCollection> {

    public InMemoryRecordCollectionSearchLoader(@NonNull InMemoryRepository<RecordCollection, UUID> repository) {
        super(repository);
    }

    /**
     * Ids of the given collection and its descendants among the given collections.
     */
    public static Set<UUID> subtreeIds(@NonNull List<RecordCollection> collections, @NonNull UUID rootId) {
        // Grows the set to a fixed point: each pass adds collections whose parent is already in
        // the set, and the loop ends after a pass that adds nothing, so list order does not
        // matter. Example with rootId A and list [C under B, B under A]: pass one adds B, pass two
        // adds C, pass three adds nothing. The root id is included even when no collection has it.
        // Because ids.add refuses repeats, a parent cycle cannot loop forever.
        Set<UUID> ids = new HashSet<>();
        ids.add(rootId);
        boolean added = true;
        while (added) {
            added = false;
            for (RecordCollection collection : collections) {
                if (collection.getParentId() != null && ids.contains(collection.getParentId()) && ids.add(collection.getId())) {
                    added = true;
                }
            }
        }
        return ids;
    }

    @Override
    protected Stream<RecordCollection> applyParams(boolean count, Stream<RecordCollection> stream, MapBackedParams params) {
        // Checked first: with RECORD present no other param matters, and even a count gives zero.
        if (params.has(RecordCollectionConstants.SearchParams.RECORD)) {
            return Stream.empty();
        }
        if (params.has(RecordCollectionConstants.SearchParams.RECORD_COLLECTION)) {
            UUID id = params.get(RecordCollectionConstants.SearchParams.RECORD_COLLECTION);
            stream = stream.filter(collection -> collection.getId().equals(id));
        }
        if (params.has(RecordCollectionConstants.SearchParams.RECORD_COLLECTION_ANCESTOR)) {
            // The subtree is taken over source.getAll(), not the incoming stream, so descendants
            // still match when an intermediate collection is removed by another param.
            Set<UUID> ids = subtreeIds(new ArrayList<>(source.getAll()), params.get(RecordCollectionConstants.SearchParams.RECORD_COLLECTION_ANCESTOR));
            stream = stream.filter(collection -> ids.contains(collection.getId()));
        }
        if (params.has(RecordCollectionConstants.SearchParams.RECORD_COLLECTION_PARENT)) {
            UUID parentId = params.get(RecordCollectionConstants.SearchParams.RECORD_COLLECTION_PARENT);
            stream = stream.filter(collection -> Objects.equals(collection.getParentId(), parentId));
        }
        // Filters only when the value is TRUE; FALSE or null leaves the stream unchanged.
        if (params.has(RecordCollectionConstants.SearchParams.ROOT_RECORD_COLLECTIONS) && Boolean.TRUE.equals(params.get(RecordCollectionConstants.SearchParams.ROOT_RECORD_COLLECTIONS))) {
            stream = stream.filter(collection -> collection.getParentId() == null);
        }
        if (params.has(RecordCollectionConstants.SearchParams.RECORD_COLLECTION_OWNER)) {
            // An empty owner list drops every collection, just as the database loader returns
            // false for the same case.
            List<Integer> ownerIds = params.get(RecordCollectionConstants.SearchParams.RECORD_COLLECTION_OWNER);
            stream = stream.filter(collection -> ownerIds.contains(collection.getOwner().getId()));
        }
        if (params.has(RecordCollectionConstants.SearchParams.RECORD_COLLECTION_CATEGORY)) {
            List<RecordCollectionCategory> categories = params.get(RecordCollectionConstants.SearchParams.RECORD_COLLECTION_CATEGORY);
            stream = stream.filter(collection -> categories.contains(collection.getRecordCollectionCategory()));
        }
        if (params.has(RecordCollectionConstants.SearchParams.SHOWABLE_RECORD_COLLECTIONS_SEARCH_PARAMETER)) {
            ShowableRecordCollectionsSearchParameter showable = params.get(RecordCollectionConstants.SearchParams.SHOWABLE_RECORD_COLLECTIONS_SEARCH_PARAMETER);
            stream = stream.filter(showable::matches);
        }
        // Counting skips sorting, since order does not change the count.
        if (count) {
            return stream;
        }
        // Keep this in step with the database loader's mandatory sorting (order_number, then name
        // in the cs-CZ ICU collation) so both sources list collections alike.
        return stream.sorted(Comparator.comparingInt(RecordCollection::getOrder).thenComparing(RecordCollection::getName, Collator.getInstance(Locale.forLanguageTag("cs-CZ"))));
    }
}
