package cz.sollania.portaro.finance;

import java.math.BigDecimal;
import java.text.NumberFormat;

import cz.sollania.portaro.commons.object.BasicNamedLabeledIdentified;

/**
 * Currency by its ISO code (e.g. CZK).
 */
public class Currency extends BasicNamedLabeledIdentified<String> {

    public static final String CZK = "CZK";

    public Currency(String id, String name) {
        super(id, name);
    }

    public static Currency czk() {
        return new Currency(CZK, "Kč");
    }

    public static Currency createDefault() {
        return czk();
    }

    /**
     * The amount in the given number format followed by the currency name (e.g. "5.00 Kč").
     */
    public String format(BigDecimal amount, NumberFormat numberFormat) {
        return numberFormat.format(amount) + " " + getName();
    }
}
