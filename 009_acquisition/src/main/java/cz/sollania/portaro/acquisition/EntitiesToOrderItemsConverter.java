/*
 * Turns a list of stored order item rows into OrderItem objects by replacing each row's ids with
 * loaded objects. Documents, volumes and supplier records are fetched up front in one batch per
 * kind and kept in maps keyed by the row. Account, supply type and state are then looked up one
 * row at a time inside the conversion loop. The maps are read back by row, so the lookup depends
 * on OrderItemEntity's equality, which is based on its id.
 */
package cz.sollania.portaro.acquisition;

import cz.sollania.portaro.commons.object.repo.AllByIdsLoadable;
import cz.sollania.portaro.commons.object.repo.BatchFiller;
import cz.sollania.portaro.commons.object.repo.ByIdLoadable;
import cz.sollania.portaro.commons.object.repo.DataUtils;
import cz.sollania.portaro.commons.util.ListUtil;
import cz.sollania.portaro.exemplar.account.Account;
import cz.sollania.portaro.exemplar.volume.Volume;
import cz.sollania.portaro.record.BasicKindedIdRecordDescriptor;
import cz.sollania.portaro.record.Record;

import java.util.List;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.core.convert.converter.Converter;

@RequiredArgsConstructor
public class EntitiesToOrderItemsConverter implements Converter<List<? extends OrderItemEntity>, List<OrderItem>> {

    @NonNull
    private final AllByIdsLoadable<Record, Integer> nonDetailedDocumentByKindedIdLoader;

    @NonNull
    private final AllByIdsLoadable<Record, Integer> authorityByKindedIdLoader;

    @NonNull
    private final ByIdLoadable<Account, String> accountLoader;

    @NonNull
    private final ByIdLoadable<OrderState, Integer> orderStateLoader = OrderState.CODEBOOK;

    @NonNull
    private final ByIdLoadable<SupplyType, Integer> supplyTypeLoader = SupplyType.CODEBOOK;

    @NonNull
    private final AllByIdsLoadable<Volume, Integer> volumeLoader;

    @Override
    public List<OrderItem> convert(@NonNull final List<? extends OrderItemEntity> entities) {
        // Documents are matched to rows by comparing each row's documentKindedId with the loaded
        // record's kinded id; OrderItem requires a document.
        final var entityToRecordMap = DataUtils.batchLoadDtoValue(entities, OrderItemEntity::documentKindedId, BasicKindedIdRecordDescriptor::getKindedId, nonDetailedDocumentByKindedIdLoader, false, false);
        final var entityToNullableVolumeMap = BatchFiller.of(volumeLoader).loadNullable(entities, OrderItemEntity::volumeId);
        // Unlike the document call, this passes true as the first flag, and the result may be null
        // because supplierAuthorityId is nullable.
        final var entityToNullableSupplierMap = DataUtils.batchLoadDtoValue(entities, OrderItemEntity::supplierAuthorityId, BasicKindedIdRecordDescriptor::getKindedId, authorityByKindedIdLoader, true, false);

        return ListUtil.convert(entities, orderItemEntity -> {
            // These three lookups run once per row rather than in a batch.
            final var account = accountLoader.getById(orderItemEntity.accountId());
            final var supplyType = supplyTypeLoader.getById(orderItemEntity.supplyTypeId());
            final var orderState = orderStateLoader.getById(orderItemEntity.stateId());

            return new OrderItem(
                orderItemEntity.getId(),
                entityToRecordMap.get(orderItemEntity),
                entityToNullableVolumeMap.get(orderItemEntity),
                entityToNullableSupplierMap.get(orderItemEntity),
                account,
                orderState,
                supplyType,
                orderItemEntity.orderedQuantity(),
                orderItemEntity.suppliedQuantity(),
                orderItemEntity.orderDate(),
                orderItemEntity.lastUrgeDate(),
                orderItemEntity.supplyDate(),
                orderItemEntity.urgePeriodDays(),
                orderItemEntity.price(),
                orderItemEntity.note()
            );
        });
    }
}
