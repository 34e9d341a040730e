/*
 * Adapts a context-aware Translator to the NoContextTranslator interface by passing the same
 * context, fixed at creation, with every lookup.
 */
package cz.sollania.portaro.commons.localization;

import java.util.Locale;
import java.util.Optional;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

@RequiredArgsConstructor(staticName = "create")
public class FixedContextDelegatingNoContextTranslator<CTX> implements NoContextTranslator {
	@NonNull
	private final Translator<CTX> translator;
	@NonNull
	private final CTX ctx;
	@Override
	public Optional<String> getMessage(String code, Object[] args, Locale locale) {
		return translator.getMessage(code, args, ctx, locale);
	}
}
