/*
 * Builds the record that links a person to a work catalog item. It writes the row ID and work
 * type, then resolves the catalog item's record through WorkCatalogIdMapping and
 * SutinRecordDataLoader and links it. After that it links the user record and sets a validity
 * range. When the catalog item cannot be found, the failure is logged and that link is left out,
 * while the rest of the record is still filled.
 */
package cz.sollania.portaro.ext.sutin.recordeditation;

import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.commons.cache.CacheDeletableById;
import cz.sollania.portaro.commons.date.DatetimeRange;
import cz.sollania.portaro.commons.object.repo.ByIdLoadable;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.erp.RecordSutinSpecificFields;
import cz.sollania.portaro.ext.sutin.SutinDateUtils;
import cz.sollania.portaro.ext.sutin.SutinRecordDataLoader;
import cz.sollania.portaro.ext.sutin.internaldatatypes.WorkCatalogIdMapping;
import cz.sollania.portaro.ext.sutin.internaldatatypes.WorkCatalogIdMapping.MappedWorkCatalogId;
import cz.sollania.portaro.ext.sutin.internaldatatypes.users.WorkCatalogLinkDto;
import cz.sollania.portaro.record.Record;
import cz.sollania.portaro.record.detail.value.DetailedRecordValueCommand;
import cz.sollania.portaro.record.edit.RecordEditation;
import cz.sollania.portaro.record.edit.RecordEditationHelper;

import java.util.Optional;
import java.util.UUID;

import lombok.AllArgsConstructor;
import lombok.NonNull;
import lombok.extern.slf4j.Slf4j;

/**
 * All five collaborators are injected through the Lombok constructor, which rejects a null for any
 * of them.
 */
@AllArgsConstructor
@Slf4j
public class PersonCatalogLinkRecordEditationFiller {

    @NonNull private final SutinRecordDataLoader sutinRecordDataLoader;
    @NonNull private final ByIdLoadable<Record, UUID> recordLoader;
    @NonNull private final CacheDeletableById recordCache;
    @NonNull private final RecordEditationHelper recordEditationHelper;
    @NonNull private final SutinDateUtils sutinDateUtils;

    public RecordEditation fill(@NonNull WorkCatalogLinkDto workCatalogLink, @NonNull RecordEditation recordEditation,
                                @NonNull Record userRecord,
                                @NonNull Department ctx,
                                @NonNull UserAuthentication currentAuth) {

        // Fill rowId.
        recordEditationHelper.setStringTopFieldValue(workCatalogLink.rowId(), RecordSutinSpecificFields.RowId.TYPE_ID, recordEditation, ctx, currentAuth);

        // Fill work type
        recordEditationHelper.setStringSubfieldValue(workCatalogLink.type().portaroVal(), true, RecordSutinSpecificFields.FondWorkCatalog.WorkType.TYPE_ID, true, RecordSutinSpecificFields.FondWorkCatalog.WorkType.Type.TYPE_ID, recordEditation, ctx, currentAuth);

        // Fill refholder of work catalog item.
        MappedWorkCatalogId catalogIdMapping = WorkCatalogIdMapping.map(workCatalogLink.katalogId());
        // The external katalogId is first translated into a new ID and a fond ID. The loader then
        // looks for a record by that new ID under a fixed field code, limited to that fond, and
        // returns empty when none matches.
        Optional<UUID> catalogItemId = sutinRecordDataLoader.getRecordIdByExternalId(catalogIdMapping.newId(), "d4", catalogIdMapping.fondId());

        if (catalogItemId.isPresent()) {
            Record workCatalogItem = recordLoader.getById(catalogItemId.get());
            DetailedRecordValueCommand cmd = new DetailedRecordValueCommand(workCatalogItem, ctx, currentAuth);
            // Writes the catalog item's record ID into the work person catalog refholder and then
            // evicts that item from the record cache by its ID, so a later load reads it afresh
            // instead of a cached copy.
            recordEditationHelper.setRecordIdSubfieldValue(cmd, true, RecordSutinSpecificFields.FondWorkCatalog.WorkPersonCatalog.TYPE_ID, true, RecordSutinSpecificFields.FondWorkCatalog.WorkPersonCatalog.Refholder.TYPE_ID, recordEditation);
            
            // Clear cache of work catalog item record.
            recordCache.deleteFromCacheById(catalogItemId.get());
        } else {
            // A missing item does not stop the fill. The whole DTO goes to the debug log, only
            // katalogId and rowId go to the error log, and the catalog refholder stays unset.
            log.debug("Cannot find price list item for {}", workCatalogLink);
            log.error("Cannot find price list item for katalogId={} when importing rowId={}", workCatalogLink.katalogId(), workCatalogLink.rowId());
        }

        // Refholder of user
        DetailedRecordValueCommand userRecordLinkCmd = new DetailedRecordValueCommand(userRecord, ctx, currentAuth);
        // The person link is written whether or not the catalog item was found.
        recordEditationHelper.setRecordIdSubfieldValue(userRecordLinkCmd, true, RecordSutinSpecificFields.FondWorkCatalog.Person.TYPE_ID, true, RecordSutinSpecificFields.FondWorkCatalog.Person.Refholder.TYPE_ID, recordEditation);

        // Set validity time range.
        DatetimeRange validityRange = sutinDateUtils.validityRange(workCatalogLink.validFrom(), workCatalogLink.validTo());
        // SutinDateUtils turns the raw validFrom and validTo into the DatetimeRange stored in the
        // validity subfield.
        recordEditationHelper.setDatetimeRangeSubfieldValue(validityRange, true, RecordSutinSpecificFields.FondWorkCatalog.Validity.TYPE_ID, true, RecordSutinSpecificFields.FondWorkCatalog.Validity.TimeValidity.TYPE_ID, recordEditation, ctx, currentAuth);

        // Returns the editation it was given, now filled.
        return recordEditation;
    }
}
