package cz.sollania.portaro.commons.cache;

import cz.sollania.portaro.commons.object.repo.AllByIdsLoadable;

import java.util.List;

import lombok.NonNull;

import org.springframework.core.convert.converter.Converter;

/**
 * Allows to save all loaded items to cache as processed by {@link #saveLoadedItemsToCache(List, DynamicCache)}.
 * @param <E> item type
 * @param <ID> id type
 */
public class SavingDynamicallyCachedAllByIdsLoader<E, ID> extends DynamicallyCachedAllByIdsLoader<E, ID, E> {
    public SavingDynamicallyCachedAllByIdsLoader(@NonNull DynamicCache<E> cache,
                                                 @NonNull AllByIdsLoadable<E, ID> delegate,
                                                 @NonNull Converter<E, ID> itemToIdConverter
    ) {
        super(cache, delegate, itemToIdConverter);
    }

    @Override
    protected void saveLoadedItemsToCache(List<E> loadedItems, final DynamicCache<E> cache) {
        // Each loaded item is cached under the id taken from the item itself, not under the id
        // that was requested.
        loadedItems.forEach(
                loadedItem -> {
                    ID id = itemToIdConverter.convert(loadedItem);
                    cache.add(id, loadedItem);
                }
        );
    }
}
