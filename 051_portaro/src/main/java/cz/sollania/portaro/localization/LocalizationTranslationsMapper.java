/*
 * Turns the seven per-language texts of a command into a translation map. The map is limited to
 * the languages enabled on the command's current department and follows the order in which the
 * enabled-locale provider returns them.
 */
package cz.sollania.portaro.localization;

import cz.sollania.portaro.CoreConstants;
import cz.sollania.portaro.commons.contextual.ContextualProvider;
import cz.sollania.portaro.department.Department;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

/**
 * Keeps only the texts of the languages enabled on the current department; a blank text is stored
 * as null (no text).
 */
@RequiredArgsConstructor
public class LocalizationTranslationsMapper {

    @NonNull private final ContextualProvider<Department, List<Locale>> enabledLocalesProvider;

    public Map<Locale, String> map(@NonNull TransaltionsMapCommand command) {
        Map<String, String> byLanguage = new HashMap<>();
        byLanguage.put(CoreConstants.Locales.CS.getLanguage(), command.cs());
        byLanguage.put(CoreConstants.Locales.EN.getLanguage(), command.en());
        byLanguage.put(CoreConstants.Locales.DE.getLanguage(), command.de());
        byLanguage.put(CoreConstants.Locales.FR.getLanguage(), command.fr());
        byLanguage.put(CoreConstants.Locales.SK.getLanguage(), command.sk());
        byLanguage.put(CoreConstants.Locales.PL.getLanguage(), command.pl());
        byLanguage.put(CoreConstants.Locales.BG.getLanguage(), command.bg());

        Map<Locale, String> translations = new LinkedHashMap<>();
        // Only the language part of each enabled locale is matched. An enabled locale with a
        // country, such as cs-CZ, takes the cs text and is stored under the plain language Locale
        // cs.
        for (Locale enabledLocale : enabledLocalesProvider.getOn(command.currentDepartment())) {
            // An enabled language with no field in the command is skipped, and a command field
            // whose language is not enabled is dropped. An enabled language whose text is null or
            // blank still gets an entry, with a null value, rather than being left out.
            if (byLanguage.containsKey(enabledLocale.getLanguage())) {
                String text = byLanguage.get(enabledLocale.getLanguage());
                translations.put(Locale.of(enabledLocale.getLanguage()), text == null || text.isBlank() ? null : text);
            }
        }
        return translations;
    }
}
