/*
 * Turns a batch of stored offer rows into Offer objects. The supplier records, the representative
 * users and the deleting users for the whole list are each fetched in one batch, keyed by entity.
 * Every entity is then mapped to an Offer that reads its related objects from those maps, so there
 * is no lookup per row.
 */
package cz.sollania.portaro.pops;

import cz.sollania.portaro.commons.object.repo.AllByIdsLoadable;
import cz.sollania.portaro.commons.object.repo.BatchFiller;
import cz.sollania.portaro.commons.util.ListUtil;
import cz.sollania.portaro.finance.Currency;
import cz.sollania.portaro.finance.Price;
import cz.sollania.portaro.record.Record;
import cz.sollania.portaro.user.BasicUser;

import java.util.List;
import java.util.Map;
import java.util.UUID;

import lombok.AllArgsConstructor;
import lombok.NonNull;

import org.springframework.core.convert.converter.Converter;

@AllArgsConstructor
public class EntitiesToOffersConverter implements Converter<List<? extends OfferEntity>, List<Offer>> {

    @NonNull
    private final AllByIdsLoadable<Record, UUID> nonDetailedRecordLoader;
    @NonNull
    private final AllByIdsLoadable<BasicUser, Integer> basicUserLoader;

    @Override
    public List<Offer> convert(@NonNull List<? extends OfferEntity> entities) {
        Map<? extends OfferEntity, Record> entityToSupplierRecordMap = BatchFiller.of(nonDetailedRecordLoader).load(entities, OfferEntity::getSupplierRecordId);
        Map<? extends OfferEntity, BasicUser> entityToSupplierRepresentativeUserMap = BatchFiller.of(basicUserLoader).load(entities,
                OfferEntity::getSupplierRepresentativeId
        );
        // Deleted-by ids are empty for offers that were never deleted, so this map is filled with
        // the nullable variant. A lookup in it may give null, which Offer accepts for deletedBy.
        Map<? extends OfferEntity, BasicUser> entityToDeletedByUserMap = BatchFiller.of(basicUserLoader).loadNullable(entities,
                OfferEntity::getDeletedByUserId
        );

        // If no supplier record was found for an entity, the map lookup gives null and Offer's
        // constructor throws on it. The price always gets the default currency, because the entity
        // supplies only an amount.
        return ListUtil.convert(
                entities,
                entity -> new Offer(
                        entity.getId(),
                        entity.getDemandId(),
                        entityToSupplierRepresentativeUserMap.get(entity),
                        entityToSupplierRecordMap.get(entity),
                        entity.getQuantity(),
                        new Price(entity.getPriceAmount(), Currency.createDefault()),
                        entity.getCreateDate(),
                        entity.getDeleteDate(),
                        entity.getNote(),
                        entityToDeletedByUserMap.get(entity)
                )
        );
    }
}
