/*
 * An indicator built from a number: its id is the first character of the number's decimal text,
 * and its display text appends the number to the name. For example, 12 gives the id '1' and the
 * text "name - 12".
 */
package cz.sollania.portaro.record.detail;

import cz.sollania.portaro.commons.localization.Text;
import cz.sollania.portaro.commons.localization.Texts;

public class NumberIndicator extends Indicator {

    private final int value;

    public NumberIndicator(String name, int value, int indicatorNumber, boolean isDefault, boolean forAuthority) {
        super(name, String.valueOf(value).charAt(0), indicatorNumber, isDefault, forAuthority);
        this.value = value;
    }

    @Override
    public Text getText() {
        return Texts.ofNative(getName() + " - " + value);
    }
}
