package cz.sollania.portaro.commons.localization;

import cz.sollania.portaro.commons.object.Identified;
import cz.sollania.portaro.commons.object.Provider;

import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Function;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

/**
 * Hledá překlady kódu zprávy postupně v kontextu a jeho předcích (zespoda nahoru) a použije první nalezené.
 */
@Slf4j
@RequiredArgsConstructor
public class HierarchyTraversingTranslationResolver<CTX extends Identified<?>> implements TranslationResolver<CTX> {

    @NonNull
    private final Provider<Map<LocalizationId, MessageTranslations>> messageTranslationsLoader;

    @NonNull
    private final Function<CTX, List<CTX>> thisAndParentsChainFunction;

    @NonNull
    private final FallbackingLocaleResolver fallbackingLocaleResolver;

    /**
     * Jazyk, ve kterém je kód zprávy shodný s překladem, tedy jej lze použít tak, jak je.
     */
    @NonNull
    private final Locale messageCodeLocale;

    @Override
    public Optional<String> getMessage(@NonNull String code, @NonNull List<Object> args, @NonNull CTX ctx, @NonNull Locale locale) {
        // Only the language is compared, so any country variant of the message-code language gets
        // the code back unchanged, without a lookup and without applying args.
        if (locale.getLanguage().equals(messageCodeLocale.getLanguage())) {
            return Optional.of(code);
        }

        // Translations are fetched again from the provider on each call, so this method holds no
        // cache of its own.
        Map<LocalizationId, MessageTranslations> localizationFormatsMap = messageTranslationsLoader.get();
        List<CTX> parentsChain = thisAndParentsChainFunction.apply(ctx);

        // The chain is ordered from the context itself up to its ancestors. The first context that
        // has a translation in the requested locale wins; when none has one, the first context that
        // has an entry for the code gives its translation in a fallback locale.
        Optional<MessageTranslations> firstFoundTranslations = parentsChain.stream()
                .map(context -> localizationFormatsMap.get(new LocalizationId(code, context.getId())))
                .filter(Objects::nonNull)
                .sorted(Comparator.comparing(translations -> !translations.hasTranslation(locale)))
                .findFirst();

        if (firstFoundTranslations.isEmpty()) {
            log.debug("Message code {} with locale {} on dep {} not found", code, locale, ctx);
            return Optional.empty();
        }

        return firstFoundTranslations.get().getMessage(locale, fallbackingLocaleResolver, args);
    }
}
