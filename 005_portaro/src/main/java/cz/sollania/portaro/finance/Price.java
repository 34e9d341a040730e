package cz.sollania.portaro.finance;

import cz.sollania.portaro.commons.localization.Text;
import cz.sollania.portaro.commons.localization.Texts;

import java.math.BigDecimal;

import lombok.NonNull;

/**
 * An amount in a currency.
 */
public record Price(@NonNull BigDecimal amount, @NonNull Currency currency) {

    public boolean isGtZero() {
        return amount.signum() > 0;
    }

    /**
     * Amount with the currency, e.g. "20.5 Kč".
     */
    public Text text() {
        return Texts.ofNative(amount.stripTrailingZeros().toPlainString() + " " + currency.getName());
    }
}
