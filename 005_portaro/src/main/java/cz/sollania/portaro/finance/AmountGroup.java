package cz.sollania.portaro.finance;

import cz.sollania.portaro.payment.TypedUserAmount;

import java.math.BigDecimal;
import java.util.List;
import java.util.function.Predicate;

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

    public List<E> getTransactions() {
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

    public boolean isZero() {
        return getSum().signum() == 0;
    }

    /**
     * Whether the sum of the group is lower than the sum of the given amount.
     */
    public boolean isLowerThan(@NonNull TypedUserAmount amount) {
        return getSum().compareTo(amount.getSum()) < 0;
    }

    public boolean isLowerThan(@NonNull BigDecimal value) {
        return getSum().compareTo(value) < 0;
    }

    public AmountGroup<E> filter(@NonNull Predicate<? super E> predicate) {
        return new AmountGroup<>(amounts.stream().filter(predicate).toList());
    }

    /**
     * Sum of the group in the default currency.
     */
    public @NonNull Price getSumPrice() {
        return new Price(getSum(), Currency.createDefault());
    }
}
