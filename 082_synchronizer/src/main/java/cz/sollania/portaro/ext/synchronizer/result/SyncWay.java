package cz.sollania.portaro.ext.synchronizer.result;

/**
 * How an item ended up after a sync; SKIP also covers failed items.
 */
public enum SyncWay {
    CREATE,
    CREATE_DRAFT,
    UPDATE,
    DELETE,
    SKIP,
    ;
}
