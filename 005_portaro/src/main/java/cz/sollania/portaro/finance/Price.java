package cz.sollania.portaro.finance;

import java.math.BigDecimal;

import lombok.NonNull;

/**
 * An amount in a currency.
 */
public record Price(@NonNull BigDecimal amount, @NonNull Currency currency) {
}
