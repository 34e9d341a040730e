/*
 * Defines how document records are loaded by UUID, one at a time or many at once, and how an
 * already loaded record is turned into its detailed form.
 */
package cz.sollania.portaro.record.document;

import cz.sollania.portaro.commons.object.repo.IdAndIdsLoadable;
import cz.sollania.portaro.record.Record;

import java.util.List;
import java.util.UUID;

import lombok.NonNull;

public interface DocumentLoader extends IdAndIdsLoadable<Record, UUID> {
    Record getDetailed(Record document);

    @Override
    List<Record> getAllByIds(@NonNull List<UUID> ids);
}
