package cz.sollania.portaro.finance;

import java.math.BigDecimal;
import java.math.RoundingMode;

import lombok.NonNull;

/**
 * Sum of money.
 */
public interface Amount {

    @NonNull BigDecimal getSum();

    default boolean isPositive() {
        return getSum().signum() > 0;
    }

    /**
     * The VAT that a sum including VAT at the given rate (in percent) holds, to hundredths.
     */
    static BigDecimal getVat(@NonNull BigDecimal includingVat, @NonNull Double vatRate) {
        BigDecimal rate = BigDecimal.valueOf(vatRate);
        return includingVat.multiply(rate).divide(rate.add(BigDecimal.valueOf(100)), 2, RoundingMode.HALF_UP);
    }

    /**
     * The sum without its VAT at the given rate (in percent).
     */
    static BigDecimal getTaxBase(@NonNull BigDecimal includingVat, @NonNull Double vatRate) {
        return includingVat.subtract(getVat(includingVat, vatRate));
    }
}
