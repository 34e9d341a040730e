/*
 * Decides from search params alone whether a search targets one user's favourites. The map-based
 * test reads the owner and category params. The modifier-based test first builds params from an
 * empty set, then applies the same check. The range argument is never used.
 */
package cz.sollania.portaro.record.collection.utils;

import cz.sollania.portaro.commons.object.Provider;
import cz.sollania.portaro.record.collection.RecordCollectionConstants;
import cz.sollania.portaro.record.collection.recordcollectioncategory.RecordCollectionCategory;
import cz.sollania.portaro.search.MapBackedParams;
import cz.sollania.portaro.search.SearchParamsPredicate;
import cz.sollania.portaro.commons.object.Range;

import java.util.List;
import java.util.function.Consumer;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.jspecify.annotations.Nullable;

/**
 * True for a search of one user's favourites collection: an owner is given and the only category is
 * the favourites one.
 */
@RequiredArgsConstructor
public class RecordCollectionFavouritesSearchPredicate implements SearchParamsPredicate<MapBackedParams> {

    @NonNull private final Provider<RecordCollectionCategory> favouritesCategoryProvider;

    @Override
    public boolean test(MapBackedParams params, @Nullable Range range) {
        // A search that lacks either param cannot be a favourites search.
        if (!params.has(RecordCollectionConstants.SearchParams.RECORD_COLLECTION_OWNER) || !params.has(RecordCollectionConstants.SearchParams.RECORD_COLLECTION_CATEGORY)) {
            return false;
        }
        List<Integer> owners = params.get(RecordCollectionConstants.SearchParams.RECORD_COLLECTION_OWNER);
        List<RecordCollectionCategory> categories = params.get(RecordCollectionConstants.SearchParams.RECORD_COLLECTION_CATEGORY);
        // There must be exactly one owner, and the category list must equal the singleton
        // favourites list. Two categories, or two owners, give false.
        return owners.size() == 1 && categories.equals(List.of(favouritesCategoryProvider.get()));
    }

    @Override
    public boolean test(Consumer<MapBackedParams> paramsModifier, @Nullable Range range) {
        // The modifier runs on fresh empty params, so only the values it sets decide the result.
        MapBackedParams params = MapBackedParams.createEmpty();
        paramsModifier.accept(params);
        return test(params, range);
    }
}
