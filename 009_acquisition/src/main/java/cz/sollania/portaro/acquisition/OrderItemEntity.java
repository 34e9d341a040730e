/*
 * Holds an order line as stored, with plain ids where OrderItem has loaded objects: a document
 * kinded id, optional volume and supplier authority ids, an account id, and state and supply type
 * ids. The quantities, dates, price and note match OrderItem field for field. Equality and the
 * hash code use the id only, which lets converters key per-row lookup maps by these records.
 */
package cz.sollania.portaro.acquisition;

import cz.sollania.portaro.commons.object.IdentifiedRecord;
import cz.sollania.portaro.commons.util.ObjectUtil;
import cz.sollania.portaro.commons.validation.nullablenotblank.NullableNotBlank;
import cz.sollania.portaro.finance.Price;

import java.time.Instant;

import lombok.NonNull;

import org.springframework.lang.Nullable;

public record OrderItemEntity(
    @NonNull Integer id,
    @NonNull Integer documentKindedId,
    @Nullable Integer volumeId,
    @Nullable Integer supplierAuthorityId,
    @NonNull String accountId,
    @NonNull Integer stateId,
    @NonNull Integer supplyTypeId,
    @NonNull Integer orderedQuantity,
    @NonNull Integer suppliedQuantity,
    @NonNull Instant orderDate,
    @Nullable Instant lastUrgeDate,
    @Nullable Instant supplyDate,
    @NonNull Integer urgePeriodDays,
    @NonNull Price price,
    @Nullable @NullableNotBlank String note
) implements IdentifiedRecord<Integer> {

    @Override
    public boolean equals(final Object obj) {
        return ObjectUtil.equalsIdentified(this, obj, OrderItemEntity.class);
    }

    @Override
    public int hashCode() {
        return getId().hashCode();
    }
}
