/*
 * Holds only a category id and tells whether it is one of the two fixed categories; @Value gives
 * value equality, so two instances with the same id are equal.
 */
package cz.sollania.portaro.record.collection.recordcollectioncategory;

import cz.sollania.portaro.commons.object.Identified;

import java.util.UUID;

import lombok.NonNull;
import lombok.Value;

/**
 * Category of a record collection (record_collection_category). Favourites and private are fixed
 * rows, known by id.
 */
@Value
public class RecordCollectionCategory implements Identified<UUID> {

    public static final UUID FAVOURITES_CATEGORY_ID = UUID.fromString("00000000-0000-4000-8000-000000000001");
    public static final UUID PRIVATE_CATEGORY_ID = UUID.fromString("00000000-0000-4000-8000-000000000002");

    @NonNull UUID id;

    public boolean isFavouritesCategory() {
        return FAVOURITES_CATEGORY_ID.equals(id);
    }

    /**
     * True for the favourites id or the private id, false for any other.
     */
    public boolean isFavouriteOrPrivateCategory() {
        return isFavouritesCategory() || PRIVATE_CATEGORY_ID.equals(id);
    }
}
