package cz.sollania.portaro.commons.sync;

/**
 * Typ změny položky při synchronizaci
 */
public enum SyncItemType {
    /**
     * External item only.
     */
    APPEARED,
    REMAINING,
    /**
     * Internal item only.
     */
    DISAPPEARED
}
