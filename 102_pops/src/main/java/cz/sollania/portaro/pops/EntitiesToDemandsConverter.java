/*
 * Builds Demand objects from stored entities. Volumes and records for the whole list are fetched
 * in two batches up front and looked up per entity, while each tender is fetched by id one entity
 * at a time. The returned demands have null offers.
 */
package cz.sollania.portaro.pops;

import cz.sollania.portaro.commons.object.repo.AllByIdsLoadable;
import cz.sollania.portaro.commons.object.repo.BatchFiller;
import cz.sollania.portaro.commons.object.repo.ByIdLoadable;
import cz.sollania.portaro.commons.util.ListUtil;
import cz.sollania.portaro.exemplar.volume.Volume;
import cz.sollania.portaro.finance.Currency;
import cz.sollania.portaro.finance.Price;
import cz.sollania.portaro.record.Record;

import java.util.List;
import java.util.Map;
import java.util.UUID;

import lombok.AllArgsConstructor;
import lombok.NonNull;

import org.springframework.core.convert.converter.Converter;

@AllArgsConstructor
public class EntitiesToDemandsConverter implements Converter<List<? extends DemandEntity>, List<Demand>> {
    @NonNull
    private final AllByIdsLoadable<Record, UUID> detailedRecordLoader;
    @NonNull
    private final AllByIdsLoadable<Volume, Integer> volumeLoader;
    @NonNull
    private final ByIdLoadable<Tender, Integer> tenderLoader;

    @Override
    public List<Demand> convert(@NonNull List<? extends DemandEntity> entities) {
        // The volume id may be null, hence the nullable batch load; such entities get a null
        // volume from the map.
        Map<? extends DemandEntity, Volume> entityToVolumeMap =
                BatchFiller.of(volumeLoader).loadNullable(entities, DemandEntity::getVolumeId);
        Map<? extends DemandEntity, Record> entityToDocumentMap =
                BatchFiller.of(detailedRecordLoader).load(entities, DemandEntity::getRecordId);

        return ListUtil.convert(entities, entity -> new Demand(
                entity.getId(),
                tenderLoader.getById(entity.getTenderId()),
                entityToDocumentMap.get(entity),
                entityToVolumeMap.get(entity),
                entity.getDesiredQuantity(),
                new Price(entity.getMinEstimatedPrice(), Currency.createDefault()),
                new Price(entity.getMaxEstimatedPrice(), Currency.createDefault()),
                entity.getDaysToSupply(),
                entity.getSupplyTypeId() == DemandEntity.SUPPLY_TYPE_ELECTRONIC,
                null
        ));
    }
}
