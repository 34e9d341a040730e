package cz.sollania.portaro.record;

/**
 * Saves a record described by a request and returns the stored record.
 */
public interface RecordSaver {

    /**
     * @return uložený záznam, může být nový i existující.
     */
    Record save(RecordSaveRequest req);
}
