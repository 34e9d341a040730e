/*
 * In-memory TranslationResolver for tests. The with methods register a pattern under a message
 * code, always stored for English, and getMessage formats that pattern with the arguments. The
 * requested locale and the context are never consulted, so every locale gets the English entry.
 */
package cz.sollania.portaro.commons.localization;

import java.text.MessageFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;

import lombok.NoArgsConstructor;
import lombok.NonNull;

@NoArgsConstructor
public class TestingTranslationResolver<CTX> implements TranslationResolver<CTX> {

    public static final Locale USED_LOCALE = Locale.ENGLISH;

    @NonNull
    private final Map<String, Map<Locale, String>> messageMap = new HashMap<>();

    public TestingTranslationResolver<CTX> with(String codeSameAsTranslation) {
        return with(codeSameAsTranslation, codeSameAsTranslation);
    }

    public TestingTranslationResolver<CTX> with(String code, String translation) {
        // Registering the same code again overwrites its pattern, because English is the only key
        // ever written.
        messageMap
                .computeIfAbsent(code, key -> new HashMap<>(4))
                .put(USED_LOCALE, translation);
        return this;
    }

    @Override
    public Optional<String> getMessage(@NonNull String code, @NonNull List<Object> args, @NonNull CTX ctx, @NonNull Locale locale) {
        var localeToMessageMap = messageMap.get(code);
        // An unknown code yields empty, leaving the decision to the caller; for example,
        // Text.localize then throws.
        if (localeToMessageMap == null) {
            return Optional.empty();
        }
        var message = localeToMessageMap.get(USED_LOCALE);
        if (message == null) {
            return Optional.empty();
        }
        // The pattern is parsed on every call and not escaped. For example, "Hi {0}" with args
        // ["x"] gives "Hi x".
        return Optional.of(new MessageFormat(message, USED_LOCALE).format(args.toArray()));
    }

}
