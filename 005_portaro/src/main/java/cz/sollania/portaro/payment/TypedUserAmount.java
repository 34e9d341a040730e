package cz.sollania.portaro.payment;

import cz.sollania.portaro.finance.AmountType;
import cz.sollania.portaro.finance.TypedAmount;
import cz.sollania.portaro.user.BasicUser;

import java.math.BigDecimal;

import lombok.NonNull;

/**
 * Amount of one type owned by (positive: credit or payment) or owed by (negative: debt) a user.
 */
public interface TypedUserAmount extends TypedAmount {

    @NonNull BasicUser getOwner();

    @NonNull BigDecimal getSum();

    @NonNull AmountType getType();

    default boolean isPositiveOrZero() {
        return getSum().signum() >= 0;
    }

    default boolean isNegative() {
        return getSum().signum() < 0;
    }

    default boolean isZero() {
        return getSum().signum() == 0;
    }
}
