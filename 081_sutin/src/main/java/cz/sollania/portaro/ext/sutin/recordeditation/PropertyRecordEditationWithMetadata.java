package cz.sollania.portaro.ext.sutin.recordeditation;

import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.ext.sutin.internaldatatypes.users.WorkCatalogLinkDto;
import cz.sollania.portaro.record.edit.RecordEditation;

import java.util.List;
import java.util.Optional;
import java.util.UUID;

import lombok.NonNull;

/**
 * Bundles one property's record editation with its required division, its optional record,
 * user-record and property-group UUIDs, and its work-catalog links; Lombok rejects a null
 * division.
 */
public record PropertyRecordEditationWithMetadata(RecordEditation recordEditations, @NonNull Department division, Optional<UUID> recordId, Optional<UUID> userRecordId, Optional<UUID> propertyGroupRecordId,
                                                  List<WorkCatalogLinkDto> workCatalogLinks) {
}
