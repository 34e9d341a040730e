/*
 * Defines a UUID-keyed record loader whose single-record lookups, the throwing getById and the
 * Optional-returning findById, are both derived from the implementor's all-by-ids method, so no
 * separate single-id query is needed.
 */
package cz.sollania.portaro.record;

import cz.sollania.portaro.commons.object.repo.ByIdOptLoadable;
import cz.sollania.portaro.commons.object.repo.DataUtils;
import cz.sollania.portaro.commons.object.repo.IdAndIdsLoadable;
import cz.sollania.portaro.commons.object.repo.ItemNotFoundException;
import cz.sollania.portaro.commons.object.repo.MoreThanOneItemFoundException;

import java.util.Optional;
import java.util.UUID;

import lombok.NonNull;

public interface InternalRecordLoader extends IdAndIdsLoadable<Record, UUID>,
        ByIdOptLoadable<Record, UUID> {

    @Override
    default Record getById(@NonNull UUID id) throws ItemNotFoundException {
        // Declared to throw ItemNotFoundException when the bulk lookup yields nothing.
        return DataUtils.getByIdUsingAllByIds(this, Record.class, id);
    }

    @Override
    default Optional<Record> findById(@NonNull UUID id) throws MoreThanOneItemFoundException {
        // Declared to throw MoreThanOneItemFoundException when the bulk lookup yields several
        // records.
        return DataUtils.findByIdUsingAllByIds(this, Record.class, id);
    }

}
