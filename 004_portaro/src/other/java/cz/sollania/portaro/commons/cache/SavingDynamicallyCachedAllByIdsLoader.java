/*
 * Variant whose cache holds E itself, so every item the delegate loads is stored under its getId
 * key and later requests for those ids hit the cache.
 */
package cz.sollania.portaro.commons.cache;

import cz.sollania.portaro.commons.object.Identified;
import cz.sollania.portaro.commons.object.repo.AllByIdsLoadable;

import java.util.List;

import lombok.NonNull;

public class SavingDynamicallyCachedAllByIdsLoader<E extends Identified<ID>, ID> extends DynamicallyCachedAllByIdsLoader<E, ID, E> {

    public SavingDynamicallyCachedAllByIdsLoader(@NonNull DynamicCache<E> cache, @NonNull AllByIdsLoadable<E, ID> delegate) {
        super(cache, delegate);
    }

    @Override
    protected void saveLoadedItemsToCache(List<E> loadedItems, DynamicCache<E> cache) {
        loadedItems.forEach(loadedItem -> cache.add(loadedItem.getId(), loadedItem));
    }
}
