/*
 * Localizes a Text for a context with a shared translator. The locale is read from the provider on
 * each call, so it can vary between calls.
 */
package cz.sollania.portaro.commons.localization;

import cz.sollania.portaro.commons.object.Provider;

import java.util.Locale;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

@Slf4j
@RequiredArgsConstructor
public class ProvidedLocaleLocalizer<CTX> {
	@NonNull
	private final Translator<CTX> translator;
	@NonNull
	private final Provider<@NonNull Locale> localeProvider;

	public String localize(Text text, CTX ctx) {
		return text.localize(translator, ctx, localeProvider.get());
	}
}
