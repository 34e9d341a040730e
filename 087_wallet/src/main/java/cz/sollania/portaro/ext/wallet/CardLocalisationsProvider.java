/*
 * Builds a map from locale to card texts for a department by translating seven message codes for
 * each enabled locale. A locale for which any code fails to translate is logged and left out
 * rather than failing the whole request. An English entry is always present, falling back to fixed
 * default texts when translation did not produce one.
 */
package cz.sollania.portaro.ext.wallet;

import cz.sollania.portaro.commons.contextual.ContextualProvider;
import cz.sollania.portaro.commons.localization.LocalizationNotFoundException;
import cz.sollania.portaro.commons.localization.Texts;
import cz.sollania.portaro.commons.localization.Translator;
import cz.sollania.portaro.department.Department;

import jakarta.validation.constraints.NotEmpty;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.jspecify.annotations.Nullable;

@RequiredArgsConstructor
@Slf4j
public class CardLocalisationsProvider implements ContextualProvider<Department, @NonNull Map<Locale, CardLocalisation>> {

	@NonNull
	private final ContextualProvider<Department, @NotEmpty List<Locale>> enabledLocalesContextualProvider;

	@NonNull
	private final Translator<Department> translator;

	@Override
	public Map<Locale, CardLocalisation> getOn(Department ctx) {
		// The locale list is annotated as non-empty, but the English fallback below keeps the
		// result non-empty either way.
		List<Locale> enabledLocales = enabledLocalesContextualProvider.getOn(ctx);

		var localisations = new HashMap<Locale, CardLocalisation>();

		for(Locale enabledLocale : enabledLocales) {
			CardLocalisation localisation = createLocalisationObject(enabledLocale, ctx);
			// A null result means a translation was missing, so that locale is skipped.
			if(localisation != null) {
				localisations.put(enabledLocale, localisation);
			}
		}

		// ensure there is a default English localisation
		if(!localisations.containsKey(Locale.ENGLISH)) {
			// Locale.ENGLISH has no country, so an enabled en_GB entry does not satisfy this check
			// and the default is added beside it.
			localisations.put(Locale.ENGLISH, CardLocalisation.createDefault());
		}

		return localisations;
	}

	private @Nullable CardLocalisation createLocalisationObject(Locale locale, Department ctx) {
		try{
			// Any missing code throws before the constructor runs, so a locale gets either all
			// seven texts or none.
			return new CardLocalisation(
					Texts.ofMessageCoded("barcodeCards.logoText").localize(translator, ctx, locale),
					Texts.ofMessageCoded("barcodeCards.description").localize(translator, ctx, locale),
					Texts.ofMessageCoded("barcodeCards.registrationDate").localize(translator, ctx, locale),
					Texts.ofMessageCoded("barcodeCards.expirationDate").localize(translator, ctx, locale),
					Texts.ofMessageCoded("barcodeCards.category").localize(translator, ctx, locale),
					Texts.ofMessageCoded("barcodeCards.member").localize(translator, ctx, locale),
					Texts.ofMessageCoded("barcodeCards.barcode").localize(translator, ctx, locale)
			);
		}
		catch (LocalizationNotFoundException e) {
			// The exception is passed as the last argument so SLF4J logs its stack trace along
			// with the locale.
			log.warn("Cannot create card localisation for locale {}", locale, e);
			return null;
		}

	}

}
