/*
 * Loads rich records either by UUID or by lists of integer kinded ids for each record type, with
 * variants that include the record detail.
 */
package cz.sollania.portaro.record;

import cz.sollania.portaro.commons.object.repo.IdAndIdsLoadable;
import cz.sollania.portaro.record.authority.RichAuthority;
import cz.sollania.portaro.record.document.RichDocument;

import java.util.List;
import java.util.UUID;

import lombok.NonNull;

public interface RichRecordLoader extends IdAndIdsLoadable<RichRecord, UUID> {

    Record getDetailed(Record record);

    List<RichDocument> getDocumentsByKindedIds(@NonNull List<Integer> kindedIds);

    List<RichDocument> getDetailedDocumentsByKindedIds(@NonNull List<Integer> kindedIds);

    List<RichAuthority> getAuthoritiesByKindedIds(@NonNull List<Integer> kindedIds);

    List<RichAuthority> getDetailedAuthoritiesByKindedIds(@NonNull List<Integer> kindedIds);

    /**
     * The flag chooses between the plain form and the detailed form, as the paired document and
     * authority methods do by their names.
     */
    RichRecord getById(UUID id, boolean detailed);

    List<RichRecord> getAllByIds(List<UUID> ids, boolean detailed);

    @Override
    List<RichRecord> getAllByIds(@NonNull List<UUID> ids);
}
