/*
 * Loads records by id, with a flag choosing whether details are filled in, and offers a static
 * helper for attaching missing details in bulk. The helper sends every detail-less record to the
 * detail loader in one call. It then matches each returned detail back to its record by id.
 */
package cz.sollania.portaro.record;

import cz.sollania.portaro.commons.object.repo.AllByIdsLoadable;
import cz.sollania.portaro.commons.object.repo.IdAndIdsLoadable;
import cz.sollania.portaro.commons.util.ListUtil;
import cz.sollania.portaro.record.detail.IdentifiedFieldContainer;

import java.util.List;
import java.util.UUID;

import lombok.NonNull;

public interface RichRecordLoader extends IdAndIdsLoadable<Record, UUID> {

    Record getDetailed(Record record);

    Record getById(UUID id, boolean detailed);

    List<Record> getAllByIds(List<UUID> ids, boolean detailed);

    @Override
    List<Record> getAllByIds(@NonNull List<UUID> ids);

    static void loadRecordDetailsIfMissing(@NonNull AllByIdsLoadable<IdentifiedFieldContainer, Record> recordDetailLoader, @NonNull List<Record> records) {
        // filter out all records that already has detail loaded, to run only single query for missing details
        List<Record> recordsToFetch = ListUtil.filter(records, r -> r.getDetail() == null);
        // If every record already has a detail, the loader receives an empty list.
        recordDetailLoader
                .getAllByIds(recordsToFetch)
                .forEach(detail -> {
                    // Looks up the detail's record in the full records list, not only in
                    // recordsToFetch. The message Supplier defers building its text until the
                    // lookup asks for it.
                    Record r = Record.getByRecordId(records, detail.getId(), true,
                            () -> "Record detail loader (probably appserver) returned detail with id %s, which we"
                                    .concat(" did not want to load - we wanted %s")
                                    .formatted(detail.getId(), recordsToFetch));

                    // Mutates the caller's Record objects in place. The method returns nothing, so
                    // callers see the results through their own list.
                    r.setDetail(detail);
                });
    }

}
