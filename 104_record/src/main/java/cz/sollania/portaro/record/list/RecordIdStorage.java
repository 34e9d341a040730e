/*
 * A contract for a changeable list of record UUIDs. It supports adding, removing, membership
 * checks and replacing the whole list.
 */
package cz.sollania.portaro.record.list;

import java.util.List;
import java.util.UUID;

public interface RecordIdStorage {

    void add(UUID recordId);

    void addAll(List<UUID> recordIdList);

    void remove(UUID recordId);

    void clear();

    boolean contains(UUID recordId);

    boolean isEmpty();

    int getSize();

    List<UUID> getRecordIds();

    void setRecordIds(List<UUID> recordIds);

}
