/*
 * One allowed value of a record indicator, keyed by its single-character value and flagged when it
 * is the position's default. Its display text is looked up in the authority table or the document
 * table, chosen by forAuthority.
 */
package cz.sollania.portaro.record.detail;

import cz.sollania.portaro.commons.localization.Text;
import cz.sollania.portaro.commons.localization.Texts;
import cz.sollania.portaro.commons.object.BasicNamedLabeledIdentified;

import java.io.Serializable;

import lombok.Getter;

public class Indicator extends BasicNamedLabeledIdentified<Character> implements Serializable {

    @Getter
    private final int indicatorNumber;
    private final boolean isDefault;

    private final boolean forAuthority;

    /**
     * Same shape as the fallback that IndicatorTypeImpl builds: value space, name default, marked
     * as default.
     */
    public static Indicator getEmpty(int indicatorNumber, boolean forAuthority) {
        return new Indicator("default", ' ', indicatorNumber, true, forAuthority);
    }

    public Indicator(String name, char value, int indicatorNumber, boolean isDefault, boolean forAuthority) {
        super(value, name);
        this.indicatorNumber = indicatorNumber;
        this.isDefault = isDefault;
        this.forAuthority = forAuthority;
    }

    @Override
    public Text getText() {
        String table = forAuthority ? "DEF_AUTINDIK" : "DEF_DOKINDIK";
        String column = "NAZEV";

        // The value fills the first key slot for indicator 1 and the second for indicator 2, with
        // a space in the other slot. Any other position throws only here, not in the constructor.
        return switch (indicatorNumber) {
            case 1 -> Texts.ofColumnMessageCodedOrNative(getName(), table, column, getId(), " ");
            case 2 -> Texts.ofColumnMessageCodedOrNative(getName(), table, column, " ", getId());
            default -> throw new IllegalArgumentException("Indicator number can be only 1 or 2, but is " + indicatorNumber);
        };
    }

    public boolean isDefault() {
        return isDefault;
    }
}
