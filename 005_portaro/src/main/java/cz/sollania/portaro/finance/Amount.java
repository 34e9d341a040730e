package cz.sollania.portaro.finance;

import java.math.BigDecimal;

import lombok.NonNull;

/**
 * Sum of money.
 */
public interface Amount {

    @NonNull BigDecimal getSum();

    default boolean isPositive() {
        return getSum().signum() > 0;
    }
}
