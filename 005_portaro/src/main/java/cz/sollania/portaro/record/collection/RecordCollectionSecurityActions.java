package cz.sollania.portaro.record.collection;

import cz.sollania.portaro.record.Record;
import cz.sollania.portaro.security.Action;

/**
 * Akce sbirek (kolekci) zaznamu overovane opravnenim.
 */
public class RecordCollectionSecurityActions {

    /**
     * Vlozeni zaznamu (predmet) do nektere ze sbirek.
     */
    public static final Action<Record> COLLECTIONS_INSERT_RECORD = Action.withSubject("CollectionsInsertRecord", Record.class);
}
