/*
 * A fully resolved order line: the ordered document, plus an optional volume and an optional
 * supplier record, an account, a state and a supply type. It also holds quantities, dates, the
 * urge period in days, the price and a note that must not be blank when present. Equality and the
 * hash code depend only on the id, so two items with the same id count as equal even when their
 * other fields differ.
 */
package cz.sollania.portaro.acquisition;

import cz.sollania.portaro.commons.object.IdentifiedRecord;
import cz.sollania.portaro.commons.util.ObjectUtil;
import cz.sollania.portaro.commons.validation.nullablenotblank.NullableNotBlank;
import cz.sollania.portaro.exemplar.account.Account;
import cz.sollania.portaro.exemplar.volume.Volume;
import cz.sollania.portaro.finance.Price;
import cz.sollania.portaro.record.Record;

import java.time.Instant;

import lombok.NonNull;

import org.springframework.lang.Nullable;

public record OrderItem(
    @NonNull Integer id,
    @NonNull Record document,
    @Nullable Volume volume,
    @Nullable Record supplier,
    @NonNull Account account,
    @NonNull OrderState state,
    @NonNull SupplyType supplyType,
    @NonNull Integer orderedQuantity,
    @NonNull Integer suppliedQuantity,
    @NonNull Instant orderDate,
    @Nullable Instant lastUrgeDate,
    @Nullable Instant supplyDate,
    @NonNull Integer urgePeriodDays,
    @NonNull Price price,
    @Nullable @NullableNotBlank String note
) implements IdentifiedRecord<Integer> {

    /**
     * Delegates to the shared id-based comparison, restricted to OrderItem instances.
     */
    @Override
    public boolean equals(final Object obj) {
        return ObjectUtil.equalsIdentified(this, obj, OrderItem.class);
    }

    /**
     * Hashes only the id, matching equals, so items can serve as map keys or set members whatever
     * their other fields hold.
     */
    @Override
    public int hashCode() {
        return getId().hashCode();
    }
}
