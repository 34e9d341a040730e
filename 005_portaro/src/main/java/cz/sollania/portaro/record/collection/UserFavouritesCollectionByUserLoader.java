/*
 * Loads a user's favourites collection: it searches for collections owned by that user in the
 * category given by the favourites provider and returns the first match.
 */
package cz.sollania.portaro.record.collection;

import cz.sollania.portaro.commons.object.Provider;
import cz.sollania.portaro.record.collection.recordcollection.RecordCollection;
import cz.sollania.portaro.record.collection.recordcollectioncategory.RecordCollectionCategory;
import cz.sollania.portaro.search.MapBackedParams;
import cz.sollania.portaro.search.RangePaging;
import cz.sollania.portaro.search.SearchableRepository;
import cz.sollania.portaro.search.StaticParamsModifier;
import cz.sollania.portaro.user.BasicUser;

import java.util.List;
import java.util.UUID;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

/**
 * The favourites collection of a user; the repository creates it when the user has none.
 */
@RequiredArgsConstructor
public class UserFavouritesCollectionByUserLoader {

    @NonNull private final SearchableRepository<MapBackedParams, RecordCollection, UUID> recordCollectionSearchableRepository;
    @NonNull private final Provider<RecordCollectionCategory> favouritesCategoryProvider;

    public RecordCollection getByUser(@NonNull BasicUser user) {
        // The category provider is asked on each call, so the favourites category is not fixed in
        // this class. getFirst throws NoSuchElementException on an empty list, and when there are
        // several matches, the repository's first one is returned.
        return recordCollectionSearchableRepository.getContent(RangePaging.forAll(), StaticParamsModifier.of(
                RecordCollectionConstants.SearchParams.RECORD_COLLECTION_OWNER, List.of(user.getId()),
                RecordCollectionConstants.SearchParams.RECORD_COLLECTION_CATEGORY, List.of(favouritesCategoryProvider.get())
        )).getFirst();
    }
}
