/*
 * Specializes ObjectToStringByToStringConverter for Locale and calls throwingWhenNullSource at
 * construction.
 */
package cz.sollania.portaro.commons.convert;

import java.util.Locale;

public class LocaleToStringConverter extends ObjectToStringByToStringConverter<Locale> {
    
    public LocaleToStringConverter() {
        throwingWhenNullSource();
    }
    
}
