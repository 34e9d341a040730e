/*
 * Storage ways form a small tree through each constant's superType, and is() tests whether a way
 * lies in a given branch.
 */
package cz.sollania.portaro.record.document;

public enum ContentStorageWay {
    PHYSICAL(null),
        PAPER(PHYSICAL),
        DATA_BEARER(PHYSICAL),
            CD(DATA_BEARER),
            DVD(DATA_BEARER),
            FLASH_DISK(DATA_BEARER),
    WEB(null);

    private ContentStorageWay superType;

    ContentStorageWay(ContentStorageWay superType) {
        this.superType = superType;
    }

    /**
     * Walks up the parent chain: CD.is(PHYSICAL) is true through DATA_BEARER, while
     * WEB.is(PHYSICAL) is false.
     */
    public boolean is(ContentStorageWay type) {
        if (this == type) {
            return true;
        }
        if (superType == null) {
            return false;
        }
        return superType.is(type);
    }
}
