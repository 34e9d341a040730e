/*
 * Loads rich records in bulk by UUID, and loads documents and authorities in bulk by their kinded
 * ids.
 */
package cz.sollania.portaro.record;

import cz.sollania.portaro.commons.object.repo.DataUtils;
import cz.sollania.portaro.commons.object.repo.IdAndIdsLoadable;
import cz.sollania.portaro.commons.object.repo.ItemNotFoundException;
import cz.sollania.portaro.record.authority.RichAuthority;
import cz.sollania.portaro.record.document.RichDocument;

import java.util.List;
import java.util.UUID;

import lombok.NonNull;

public interface InternalRecordLoader extends IdAndIdsLoadable<RichRecord, UUID> {

    @Override
    default RichRecord getById(@NonNull UUID id) throws ItemNotFoundException {
        // The single-id lookup is answered through the bulk lookup by DataUtils, with
        // ItemNotFoundException declared for the case where nothing matches.
        return DataUtils.getByIdUsingAllByIds(this, RichRecord.class, id);
    }

    List<RichDocument> getDocumentsByKindedIds(@NonNull List<Integer> kindedIds);

    List<RichAuthority> getAuthoritiesByKindedIds(@NonNull List<Integer> kindedIds);
}
