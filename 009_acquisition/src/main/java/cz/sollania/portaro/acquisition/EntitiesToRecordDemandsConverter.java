/*
 * Turns stored record demand rows into RecordDemand objects. Records and creators are loaded as
 * required values, and volumes and order items as nullable ones, each in a single batch over the
 * whole list and kept in a map keyed by the row. Departments are fetched one row at a time inside
 * the conversion loop. The event ids and the create date are copied unchanged from the row.
 */
package cz.sollania.portaro.acquisition;

import cz.sollania.portaro.commons.object.repo.AllByIdsLoadable;
import cz.sollania.portaro.commons.object.repo.BatchFiller;
import cz.sollania.portaro.commons.object.repo.ByIdLoadable;
import cz.sollania.portaro.commons.util.ListUtil;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.exemplar.volume.Volume;
import cz.sollania.portaro.record.Record;
import cz.sollania.portaro.user.BasicUser;

import java.util.List;
import java.util.UUID;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.core.convert.converter.Converter;

@RequiredArgsConstructor
public class EntitiesToRecordDemandsConverter implements Converter<List<? extends RecordDemandEntity>, List<RecordDemand>> {

    @NonNull
    private final AllByIdsLoadable<Record, UUID> nonDetailedDocumentLoader;

    @NonNull
    private final ByIdLoadable<Department, Integer> departmentLoader;

    @NonNull
    private final AllByIdsLoadable<BasicUser, Integer> basicUserLoader;

    @NonNull
    private final AllByIdsLoadable<Volume, Integer> volumeLoader;

    /**
     * Order items are loaded as finished OrderItem objects, so each one also carries its document,
     * supplier and other resolved references.
     */
    @NonNull
    private final AllByIdsLoadable<OrderItem, Integer> orderItemLoader;

    @Override
    public List<RecordDemand> convert(@NonNull final List<? extends RecordDemandEntity> entities) {
        // load is used for the required ids (record, creator), and loadNullable for the ids a
        // demand may lack (volume, order item).
        final var entityToRecordMap = BatchFiller.of(nonDetailedDocumentLoader).load(entities, RecordDemandEntity::getRecordId);
        final var entityToNullableVolumeMap = BatchFiller.of(volumeLoader).loadNullable(entities, RecordDemandEntity::getVolumeId);
        final var entityToNullableOrderItemMap = BatchFiller.of(orderItemLoader).loadNullable(entities, RecordDemandEntity::getOrderItemId);
        final var entityToCreatorMap = BatchFiller.of(basicUserLoader).load(entities, RecordDemandEntity::getCreatorId);

        return ListUtil.convert(entities, entity -> {
            // Looked up per row because departmentLoader only loads by a single id.
            final var department = departmentLoader.getById(entity.getDepartmentId());

            return new RecordDemand(
                    entity.getId(),
                    entityToRecordMap.get(entity),
                    entityToNullableVolumeMap.get(entity),
                    department,
                    entityToNullableOrderItemMap.get(entity),
                    entityToCreatorMap.get(entity),
                    entity.getCreateDate(),
                    entity.getCreationEventId(),
                    entity.getApprovementEventId(),
                    entity.getDeletionEventId()
            );
        });
    }
}
