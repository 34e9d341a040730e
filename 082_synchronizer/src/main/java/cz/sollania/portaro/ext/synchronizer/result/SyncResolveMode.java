package cz.sollania.portaro.ext.synchronizer.result;

/**
 * How an item ended up after a sync; SKIPPED also covers failed items.
 */
public enum SyncResolveMode {
    CREATED,
    DRAFT_CREATED,
    UPDATED,
    DELETED,
    SKIPPED,
    ;
}
