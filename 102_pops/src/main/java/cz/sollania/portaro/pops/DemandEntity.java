/*
 * Flat storage shape of a demand, holding foreign keys as plain ids and prices as bare amounts;
 * the converter turns it into a Demand. Equality and hash code use the id alone.
 */
package cz.sollania.portaro.pops;

import cz.sollania.portaro.commons.object.Identified;

import java.math.BigDecimal;
import java.util.UUID;

import lombok.EqualsAndHashCode;
import lombok.NonNull;
import lombok.ToString;
import lombok.Value;

import org.springframework.lang.Nullable;

@Value
@EqualsAndHashCode(onlyExplicitlyIncluded = true)
public class DemandEntity implements Identified<String> {

    /**
     * The converter reads this supply type id as electronic form; any other id counts as
     * non-electronic.
     */
    public static final int SUPPLY_TYPE_ELECTRONIC = 1;

    @NonNull
    @EqualsAndHashCode.Include
    @ToString.Include
    String id;

    @NonNull
    @ToString.Include
    Integer tenderId;

    @NonNull
    @ToString.Include
    UUID recordId;

    @Nullable
    @ToString.Include
    Integer volumeId;

    @NonNull
    @ToString.Include
    Integer desiredQuantity;

    @NonNull
    @ToString.Include
    BigDecimal minEstimatedPrice;

    @NonNull
    @ToString.Include
    BigDecimal maxEstimatedPrice;

    @Nullable
    @ToString.Include
    Integer daysToSupply;

    @NonNull
    @ToString.Include
    Integer supplyTypeId;
}
