/*
 * Moves the items gathered in the session store into the active user's favourites collection in
 * the database. It loads every in-memory item, resolves the favourites collection and collects the
 * record ids already stored there. It then saves the missing records with increasing order
 * numbers. Every in-memory item is deleted whether it was saved or skipped, so the session store
 * ends up empty.
 */
package cz.sollania.portaro.record.collection.utils;

import cz.sollania.portaro.auth.AuthenticationHolder;
import cz.sollania.portaro.commons.object.repo.AllProvidingRepository;
import cz.sollania.portaro.record.collection.RecordCollectionConstants;
import cz.sollania.portaro.record.collection.RecordCollectionItemOrderProvider;
import cz.sollania.portaro.record.collection.UserFavouritesCollectionByUserLoader;
import cz.sollania.portaro.record.collection.recordcollection.RecordCollection;
import cz.sollania.portaro.record.collection.recordcollectionitem.RecordCollectionItem;
import cz.sollania.portaro.record.collection.recordcollectionitem.RecordCollectionItemEntity;
import cz.sollania.portaro.search.MapBackedParams;
import cz.sollania.portaro.search.ParameterizedSearchLoader;
import cz.sollania.portaro.search.RangePaging;
import cz.sollania.portaro.search.SearchableRepository;
import cz.sollania.portaro.search.StaticParamsModifier;

import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

/**
 * Moves the items collected in memory (before login) to the user's favourites collection in the
 * database; records already there are not added twice.
 */
@RequiredArgsConstructor
public class RecordCollectionItemToPersistentStorageMover {

    @NonNull private final UserFavouritesCollectionByUserLoader userFavouritesCollectionByUserLoader;
    @NonNull private final ParameterizedSearchLoader<MapBackedParams, RecordCollectionItemEntity> persistentItemEntitySearchLoader;
    @NonNull private final RecordCollectionItemOrderProvider recordCollectionItemOrderProvider;
    @NonNull private final AuthenticationHolder authenticationHolder;
    @NonNull private final ParameterizedSearchLoader<MapBackedParams, RecordCollectionItem> inMemoryItemSearchLoader;
    @NonNull private final AllProvidingRepository<RecordCollectionItem, UUID> inMemoryItemRepository;
    @NonNull private final SearchableRepository<MapBackedParams, RecordCollectionItem, UUID> persistentItemRepository;

    /**
     * The current auth must have an active user, because favourites are looked up by that user
     * once there is something to move.
     */
    public void move() {
        List<RecordCollectionItem> inMemoryItems = inMemoryItemSearchLoader.getContent(RangePaging.forAll(), params -> {});
        // With nothing to move, the method returns before the favourites collection or any
        // database state is touched.
        if (inMemoryItems.isEmpty()) {
            return;
        }
        RecordCollection favourites = userFavouritesCollectionByUserLoader.getByUser(authenticationHolder.getCurrentAuth().getActiveUser());
        // These are the record ids already in favourites. The set also grows as items are saved.
        Set<UUID> present = persistentItemEntitySearchLoader.getContent(RangePaging.forAll(), StaticParamsModifier.of(RecordCollectionConstants.SearchParams.RECORD_COLLECTION, favourites.getId()))
                .stream().map(RecordCollectionItemEntity::getRecordId).collect(Collectors.toSet());
        // The next free order is read once, then increased locally for each saved item.
        int order = recordCollectionItemOrderProvider.getNextOrder(favourites.getId());
        for (RecordCollectionItem item : inMemoryItems) {
            // Set.add returns false for an id that is already present, so duplicates are skipped,
            // both against the database and within the session list. For example, session records
            // A, B, A with B already stored and next order 7: A is saved with 7, while B and the
            // second A are skipped.
            if (present.add(item.getRecord().getId())) {
                persistentItemRepository.save(RecordCollectionItem.createNew(favourites.getId(), item.getRecord(), order++));
            }
            // The item is deleted even when it was skipped as a duplicate.
            inMemoryItemRepository.delete(item);
        }
    }
}
