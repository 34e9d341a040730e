package cz.sollania.portaro.finance;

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
}
