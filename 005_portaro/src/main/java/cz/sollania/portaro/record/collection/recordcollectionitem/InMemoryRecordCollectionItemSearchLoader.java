/*
 * Filters and sorts record collection items that come from an item repository, for the abstract
 * in-memory loader that supplies the stream. Each search parameter that is present adds one more
 * filter, so all given conditions must hold together. Conditions on the owning collection look it
 * up in a map that is rebuilt from the collection repository on each call. The ancestor condition
 * reuses the subtree lookup of the in-memory collection loader. Only non-count queries are sorted
 * by item order.
 */
package cz.sollania.portaro.record.collection.recordcollectionitem;

import cz.sollania.portaro.commons.object.repo.AllProvidingRepository;
import cz.sollania.portaro.commons.object.repo.InMemoryRepository;
import cz.sollania.portaro.record.collection.RecordCollectionConstants;
import cz.sollania.portaro.record.collection.recordcollection.InMemoryRecordCollectionSearchLoader;
import cz.sollania.portaro.record.collection.recordcollection.RecordCollection;
import cz.sollania.portaro.record.collection.recordcollectioncategory.RecordCollectionCategory;
import cz.sollania.portaro.record.collection.utils.ShowableRecordCollectionsSearchParameter;
import cz.sollania.portaro.search.AbstractInMemorySearchLoader;
import cz.sollania.portaro.search.MapBackedParams;

import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import lombok.NonNull;

/**
 * Searches the items held in memory (of the session); collection params are judged on the
 * in-memory collections of the items.
 */
public class InMemoryRecordCollectionItemSearchLoader extends AbstractInMemorySearchLoader<MapBackedParams, RecordCollectionItem> {

    /**
     * Supplies the collections that the conditions are judged against, read anew on each
     * applyParams call.
     */
    @NonNull private final InMemoryRepository<RecordCollection, UUID> collectionRepository;

    public InMemoryRecordCollectionItemSearchLoader(@NonNull AllProvidingRepository<RecordCollectionItem, UUID> itemRepository, @NonNull InMemoryRepository<RecordCollection, UUID> collectionRepository) {
        super(itemRepository);
        this.collectionRepository = collectionRepository;
    }

    @Override
    protected Stream<RecordCollectionItem> applyParams(boolean count, Stream<RecordCollectionItem> stream, MapBackedParams params) {
        // The full list feeds both the id map below and the subtree lookup for the ancestor
        // parameter.
        List<RecordCollection> allCollections = collectionRepository.getAll();
        Map<UUID, RecordCollection> collections = allCollections.stream().collect(Collectors.toMap(RecordCollection::getId, Function.identity()));
        if (params.has(RecordCollectionConstants.SearchParams.RECORD)) {
            List<UUID> recordIds = params.get(RecordCollectionConstants.SearchParams.RECORD);
            // An empty record id list lets no item through.
            stream = stream.filter(item -> recordIds.contains(item.getRecord().getId()));
        }
        if (params.has(RecordCollectionConstants.SearchParams.RECORD_COLLECTION)) {
            UUID id = params.get(RecordCollectionConstants.SearchParams.RECORD_COLLECTION);
            // This compares the item's own collection id, so it holds even when the collection is
            // missing from the repository.
            stream = stream.filter(item -> item.getRecordCollectionId().equals(id));
        }
        if (params.has(RecordCollectionConstants.SearchParams.RECORD_COLLECTION_ANCESTOR)) {
            // The id set comes from the in-memory collection loader for the given ancestor, and
            // items match on their own collection id without the map.
            Set<UUID> ids = InMemoryRecordCollectionSearchLoader.subtreeIds(allCollections, params.get(RecordCollectionConstants.SearchParams.RECORD_COLLECTION_ANCESTOR));
            stream = stream.filter(item -> ids.contains(item.getRecordCollectionId()));
        }
        if (params.has(RecordCollectionConstants.SearchParams.RECORD_COLLECTION_PARENT)) {
            UUID parentId = params.get(RecordCollectionConstants.SearchParams.RECORD_COLLECTION_PARENT);
            // Objects.equals lets a null parent id match collections that have no parent.
            stream = stream.filter(byCollection(collections, collection -> Objects.equals(collection.getParentId(), parentId)));
        }
        // Only an explicit TRUE filters; FALSE or any non-Boolean value leaves the stream
        // unchanged.
        if (params.has(RecordCollectionConstants.SearchParams.ROOT_RECORD_COLLECTIONS) && Boolean.TRUE.equals(params.get(RecordCollectionConstants.SearchParams.ROOT_RECORD_COLLECTIONS))) {
            stream = stream.filter(byCollection(collections, collection -> collection.getParentId() == null));
        }
        if (params.has(RecordCollectionConstants.SearchParams.RECORD_COLLECTION_OWNER)) {
            List<Integer> ownerIds = params.get(RecordCollectionConstants.SearchParams.RECORD_COLLECTION_OWNER);
            // Like every byCollection filter, this drops an item whose collection is not in the
            // map.
            stream = stream.filter(byCollection(collections, collection -> ownerIds.contains(collection.getOwner().getId())));
        }
        if (params.has(RecordCollectionConstants.SearchParams.RECORD_COLLECTION_CATEGORY)) {
            List<RecordCollectionCategory> categories = params.get(RecordCollectionConstants.SearchParams.RECORD_COLLECTION_CATEGORY);
            // Categories are compared with equals, which for the value class means by id.
            stream = stream.filter(byCollection(collections, collection -> categories.contains(collection.getRecordCollectionCategory())));
        }
        if (params.has(RecordCollectionConstants.SearchParams.SHOWABLE_RECORD_COLLECTIONS_SEARCH_PARAMETER)) {
            ShowableRecordCollectionsSearchParameter showable = params.get(RecordCollectionConstants.SearchParams.SHOWABLE_RECORD_COLLECTIONS_SEARCH_PARAMETER);
            stream = stream.filter(byCollection(collections, showable::matches));
        }
        // A count needs no order, so the sort is skipped.
        if (count) {
            return stream;
        }
        // The sort is stable, so items with equal order keep the repository's order; orders 3, 1,
        // 3 come out as 1, 3, 3.
        return stream.sorted(Comparator.comparingInt(RecordCollectionItem::getOrder));
    }

    /**
     * Builds a filter that finds the item's collection in the map and tests the condition on it;
     * an item whose collection is absent never passes.
     */
    private static Predicate<RecordCollectionItem> byCollection(Map<UUID, RecordCollection> collections, Predicate<RecordCollection> condition) {
        return item -> {
            RecordCollection collection = collections.get(item.getRecordCollectionId());
            return collection != null && condition.test(collection);
        };
    }
}
