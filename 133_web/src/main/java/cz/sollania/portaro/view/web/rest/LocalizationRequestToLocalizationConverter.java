/*
 * Builds a Localization from a REST request by putting each of the six per-language texts under
 * its locale constant, keeping the request's code and department unchanged.
 */
package cz.sollania.portaro.view.web.rest;

import cz.sollania.portaro.CoreConstants;
import cz.sollania.portaro.localization.Localization;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.springframework.core.convert.converter.Converter;

public class LocalizationRequestToLocalizationConverter implements Converter<LocalizationRequest, Localization> {

    @Override
    public Localization convert(LocalizationRequest source) {
        // Each of the six locale keys is put even when its text is null, because HashMap stores
        // null values.
        Map<Locale, String> map = new HashMap<>();
        map.put(CoreConstants.Locales.CS, source.cs());
        map.put(CoreConstants.Locales.EN, source.en());
        map.put(CoreConstants.Locales.DE, source.de());
        map.put(CoreConstants.Locales.FR, source.fr());
        map.put(CoreConstants.Locales.SK, source.sk());
        map.put(CoreConstants.Locales.PL, source.pl());
        return new Localization(source.code(), source.department(), map);
    }

}
