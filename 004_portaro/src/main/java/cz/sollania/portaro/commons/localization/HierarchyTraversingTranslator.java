/*
 * Looks up a message code for a context and locale, walking from the context up through its
 * parents and then through configured locale fallbacks. When the requested language matches the
 * language the codes are written in, the code itself serves as the pattern and no lookup happens.
 * Otherwise the provider's map, keyed by code and context id, yields a per-language table of
 * MessageFormat patterns. The first context in the chain that has the code supplies that table.
 * The language is then tried directly, then along the fallback chain, then as the last-resort
 * fallback locale.
 */
package cz.sollania.portaro.commons.localization;

import cz.sollania.portaro.commons.object.Identified;
import cz.sollania.portaro.commons.object.Provider;

import java.text.MessageFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Function;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.lang.Nullable;
import org.springframework.util.ObjectUtils;

@Slf4j
@RequiredArgsConstructor
public class HierarchyTraversingTranslator<CTX extends Identified<?>> implements Translator<CTX> {
	/**
	 * Limits the fallback hops to three: calls with counts 1, 2 and 3 each try one fallback
	 * locale, and a fourth call throws before any lookup, even when the third locale has no
	 * further mapping.
	 */
	private static final int MAX_FALLBACK_INCEPTION = 3;

	@NonNull
	private final Provider<Map<LocalizationId, Map<String, MessageFormat>>> localizationFormatsMapLoader;
	@NonNull
	private final Function<CTX, List<CTX>> thisAndParentsChainFunction; // including current
	@NonNull
	private final Locale messageCodeLocale;

	@NonNull
	private final Map<Locale, Locale> fallbackLocales = new HashMap<>();
	/**
	 * Null turns off the last-resort lookup.
	 */
	private Locale lastFallbackLocale = null;

	public HierarchyTraversingTranslator<CTX> withFallback(Locale noMessageLocale, Locale fallbackLocale) {
		fallbackLocales.put(noMessageLocale, fallbackLocale);
		return this;
	}

	public HierarchyTraversingTranslator<CTX> withFallbackOfFallbacks(Locale lastFallbackLocale) {
		this.lastFallbackLocale = lastFallbackLocale;
		return this;
	}

	@Override
	public Optional<String> getMessage(@NonNull String code, Object[] args, @NonNull CTX ctx, @NonNull Locale locale) {
		// Formats the pattern with the arguments, so a null args array becomes an empty one before
		// it reaches MessageFormat.
		return getMessage(code, ctx, locale)
				.map(messageFormat -> messageFormat.format(
						resolveArguments(args, locale)));
	}

	private Optional<MessageFormat> getMessage(@NonNull String code, @NonNull CTX ctx, @NonNull Locale locale) {
		if (locale.getLanguage().equals(messageCodeLocale.getLanguage()))
			return Optional.of(new MessageFormat(code, messageCodeLocale));
		var localizationFormatsMap = localizationFormatsMapLoader.get();
		// The chain is expected to start with ctx itself, so the context's own entry beats its
		// parents' entries.
		var parentsChain = thisAndParentsChainFunction.apply(ctx);
		// Only the first context that has the code is used; if it lacks the requested language,
		// parents that have that language are not consulted, and the fallback locales are searched
		// in this context's table instead.
		Optional<Map<String, MessageFormat>> firstInDepChain
				= parentsChain.stream().sequential()
				.map(context -> localizationFormatsMap.get(new LocalizationId(code, context.getId())))
				.filter(Objects::nonNull)
				.findFirst();
		if (firstInDepChain.isEmpty()) {
			log.debug("Message code {} with locale {} on dep {} not found", code, locale, ctx);
			return Optional.empty();
		}
		var translations = firstInDepChain.get();
		// Tables are keyed by language only, so for example a Czech-Czechia locale and a plain
		// Czech locale find the same entry.
		MessageFormat message = getTranslationFromMap(locale, translations);
		if (message != null) {
			return Optional.of(message);
		}
		var fallbackMessage = findFallbackMessage(translations, locale, 1);
		if (fallbackMessage.isPresent())
			return fallbackMessage;
		return findLastFallbackMessage(translations);
	}

	private Optional<MessageFormat> findFallbackMessage(Map<String, MessageFormat> translations, Locale forLocale, int inceptionCount) {
		if (inceptionCount > MAX_FALLBACK_INCEPTION)
			throw new IllegalStateException("Nesting level exceeded, check possible cycles in locale fallback");
		Locale fallback = fallbackLocales.get(forLocale);
		if (fallback == null)
			return Optional.empty();
		MessageFormat translation = getTranslationFromMap(fallback, translations);
		if (translation != null)
			return Optional.of(translation);
		return findFallbackMessage(translations, fallback, inceptionCount+1);
	}

	private Optional<MessageFormat> findLastFallbackMessage(Map<String, MessageFormat> translations) {
		if (lastFallbackLocale == null)
			return Optional.empty();
		MessageFormat translation = getTranslationFromMap(lastFallbackLocale, translations);
		if (translation != null)
			return Optional.of(translation);
		return Optional.empty();
	}

	private MessageFormat getTranslationFromMap(Locale locale, Map<String, MessageFormat> translations) {
		return translations.get(locale.getLanguage());
	}

	/**
	 * Template method for resolving argument objects.
	 * <p>The default implementation returns the given argument array as-is,
	 * or an empty array if none is given.
	 * Can be overridden in subclasses in order to resolve special argument types.
	 * @param args the original argument array
	 * @param locale the target locale
	 * @return the resolved array of argument objects
	 */
	protected Object[] resolveArguments(@Nullable Object[] args, Locale locale) {
		if (ObjectUtils.isEmpty(args))
			return args != null ? args : new Object[0];
		else
			return args;
	}

}
