/*
 * Keeps record IDs in a serializable ArrayList in the order they were added.
 */
package cz.sollania.portaro.record.list;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class RecordIdStorageImpl implements RecordIdStorage, Serializable {

    private List<UUID> recordIds = new ArrayList<>();

    @Override
    public void add(UUID recordId) {
        // A single add skips an ID that is already present. addAll and setRecordIds do no such
        // check, so duplicates can enter through them.
        if (!recordIds.contains(recordId)) {
            recordIds.add(recordId);
        }
    }

    @Override
    public void addAll(List<UUID> recordIdList) {
        recordIds.addAll(recordIdList);
    }

    @Override
    public void remove(UUID recordId) {
        // List.remove removes only the first occurrence of the ID.
        recordIds.remove(recordId);
    }

    @Override
    public void clear() {
        recordIds.clear();
    }

    @Override
    public boolean contains(UUID recordId) {
        return recordIds.contains(recordId);
    }

    @Override
    public boolean isEmpty() {
        return recordIds.isEmpty();
    }

    @Override
    public int getSize() {
        return recordIds.size();
    }

    @Override
    public List<UUID> getRecordIds() {
        // Returns the live list, not a copy, so changes to it change this storage.
        return recordIds;
    }

    @Override
    public void setRecordIds(List<UUID> recordIds) {
        // Keeps a reference to the given list itself, so the caller and this storage share one
        // list from then on.
        this.recordIds = recordIds;
    }

}
