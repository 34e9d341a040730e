package cz.sollania.portaro.finance;

import cz.sollania.portaro.payment.TypedUserAmount;

import java.math.BigDecimal;
import java.util.List;

import lombok.NonNull;

/**
 * Several amounts taken together (e.g. all balances of a user in one type).
 */
public class AmountGroup<E extends TypedUserAmount> {

    @NonNull private final List<E> amounts;

    public AmountGroup(@NonNull List<E> amounts) {
        this.amounts = List.copyOf(amounts);
    }

    public List<E> getAmounts() {
        return amounts;
    }

    public @NonNull BigDecimal getSum() {
        return amounts.stream().map(TypedUserAmount::getSum).reduce(BigDecimal.ZERO, BigDecimal::add);
    }

    public boolean isPositiveOrZero() {
        return getSum().signum() >= 0;
    }

    public boolean isNegative() {
        return getSum().signum() < 0;
    }
}
