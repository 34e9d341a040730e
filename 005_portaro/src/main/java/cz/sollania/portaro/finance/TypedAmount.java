package cz.sollania.portaro.finance;

import lombok.NonNull;

/**
 * Sum of money of one amount type.
 */
public interface TypedAmount extends Amount {

    @NonNull AmountType getType();
}
