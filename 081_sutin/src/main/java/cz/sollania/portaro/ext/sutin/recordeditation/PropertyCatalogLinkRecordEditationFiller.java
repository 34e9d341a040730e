/*
 * Writes one work-catalog link onto a record editation that the caller has already built: a row
 * id, a work type, a link to the catalog item record, a link to the property record and a validity
 * range. The catalog item is found by mapping katalogId through WorkCatalogIdMapping, resolving
 * the mapped ids to a record UUID with sutinRecordDataLoader, then loading that record with
 * recordLoader. When no item is found, an error is logged and the other fields are still written.
 * Each value is set on the given editation through RecordEditationHelper, and the same instance is
 * returned.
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

import java.beans.ConstructorProperties;
import java.util.Optional;
import java.util.UUID;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

@Slf4j
@RequiredArgsConstructor(onConstructor_ = @ConstructorProperties({"sutinRecordDataLoader", "recordLoader", "recordCache", "recordEditationHelper", "sutinDateUtils"}))
public class PropertyCatalogLinkRecordEditationFiller {

    @NonNull
    private final SutinRecordDataLoader sutinRecordDataLoader;

    @NonNull
    private final ByIdLoadable<Record, UUID> recordLoader;

    @NonNull
    private final CacheDeletableById recordCache;

    @NonNull
    private final RecordEditationHelper recordEditationHelper;

    @NonNull
    private final SutinDateUtils sutinDateUtils;

    public RecordEditation fill(
            @NonNull WorkCatalogLinkDto workCatalogLink,
            @NonNull RecordEditation recordEditation,
            @NonNull Record propertyRecord,
            @NonNull Department ctx, @NonNull UserAuthentication currentAuth) {

        // The row id is set as a top-level field, not as a subfield like the other values.
        recordEditationHelper.setStringTopFieldValue(workCatalogLink.rowId(), RecordSutinSpecificFields.RowId.TYPE_ID, recordEditation, ctx, currentAuth);

        // The work type is stored as the link type's portaroVal string.
        recordEditationHelper.setStringSubfieldValue(workCatalogLink.type().portaroVal(), true,
                RecordSutinSpecificFields.FondWorkCatalog.WorkType.TYPE_ID, true,
                RecordSutinSpecificFields.FondWorkCatalog.WorkType.Type.TYPE_ID,
                recordEditation, ctx, currentAuth
        );

        // The raw katalogId is not used directly; the mapping gives both the new id and the fond
        // id needed for the lookup.
        MappedWorkCatalogId catalogIdMapping = WorkCatalogIdMapping.map(workCatalogLink.katalogId());

        // The mapped new id, the fixed "d4" argument and the mapped fond id together select the
        // record; an empty Optional means no matching record.
        Optional<UUID> catalogItemId = sutinRecordDataLoader.getRecordIdByExternalId(catalogIdMapping.newId(), "d4", catalogIdMapping.fondId());
        if (catalogItemId.isPresent()) {

            Record workCatalogItem = recordLoader.getById(catalogItemId.get());

            DetailedRecordValueCommand cmd = new DetailedRecordValueCommand(workCatalogItem, ctx, currentAuth);

            recordEditationHelper.setRecordIdSubfieldValue(
                    cmd, true,
                    RecordSutinSpecificFields.FondWorkCatalog.WorkPropertyCatalog.TYPE_ID, true,
                    RecordSutinSpecificFields.FondWorkCatalog.WorkPropertyCatalog.Refholder.TYPE_ID,
                    recordEditation
            );

            // The cache entry is dropped only after a successful link, using the same UUID that
            // was loaded; the not-found branch leaves the cache alone.
            recordCache.deleteFromCacheById(catalogItemId.get());

        } else {
            // A missing item does not stop the fill, so the editation ends up without a catalog
            // link but with all the other fields.
            log.error("Cannot find price list item for {}", workCatalogLink);
        }

        // The property record is linked in every case, whatever the catalog lookup found.
        DetailedRecordValueCommand userRecordLinkCmd = new DetailedRecordValueCommand(propertyRecord, ctx, currentAuth);

        recordEditationHelper.setRecordIdSubfieldValue(
                userRecordLinkCmd, true,
                RecordSutinSpecificFields.FondWorkCatalog.Property.TYPE_ID, true,
                RecordSutinSpecificFields.FondWorkCatalog.Property.Name.TYPE_ID,
                recordEditation
        );


        // The range comes from the link's validFrom and validTo, built by sutinDateUtils, and is
        // written as a single time-validity subfield.
        DatetimeRange validityRange = sutinDateUtils.validityRange(workCatalogLink.validFrom(), workCatalogLink.validTo());

        recordEditationHelper.setDatetimeRangeSubfieldValue(
                validityRange, true,
                RecordSutinSpecificFields.FondWorkCatalog.Validity.TYPE_ID, true,
                RecordSutinSpecificFields.FondWorkCatalog.Validity.TimeValidity.TYPE_ID,
                recordEditation, ctx, currentAuth
        );

        return recordEditation;
    }
}
