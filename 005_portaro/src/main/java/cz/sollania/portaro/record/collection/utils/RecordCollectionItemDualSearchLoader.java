package cz.sollania.portaro.record.collection.utils;

import cz.sollania.portaro.search.MapBackedParams;
import cz.sollania.portaro.search.ParameterizedSearchLoader;

import lombok.NonNull;

/**
 * Searches items (or item entities) both in memory (session) and in the database.
 */
public class RecordCollectionItemDualSearchLoader<E> extends RecordCollectionDualSearchLoader<E> {

    public RecordCollectionItemDualSearchLoader(@NonNull ParameterizedSearchLoader<MapBackedParams, E> inMemorySearchLoader, @NonNull ParameterizedSearchLoader<MapBackedParams, E> persistentSearchLoader) {
        super(inMemorySearchLoader, persistentSearchLoader);
    }
}
