/*
 * Adapts a TranslationResolver to Spring's MessageSource so Spring components can resolve codes
 * through it. Each lookup fetches the context from the provider at call time, not once at
 * construction. Null argument arrays become an empty list before delegation. The overloads differ
 * only in what happens on a miss: return the default message, or throw NoSuchMessageException.
 */
package cz.sollania.portaro.commons.localization;

import cz.sollania.portaro.commons.object.Identified;
import cz.sollania.portaro.commons.object.Provider;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.Optional;

import lombok.AllArgsConstructor;
import lombok.NonNull;
import lombok.extern.slf4j.Slf4j;

import org.springframework.context.MessageSource;
import org.springframework.context.MessageSourceResolvable;
import org.springframework.context.NoSuchMessageException;
import org.springframework.util.ObjectUtils;

@Slf4j
@AllArgsConstructor
public class TranslationResolverDelegatingMessageSource<CTX extends Identified<?>> implements MessageSource {

    @NonNull
    private final TranslationResolver<CTX> translationResolver;

    @NonNull
    private final Provider<@NonNull CTX> defaultContextProvider;


    /**
     * On a miss this returns defaultMessage, which may be null.
     */
    @Override
    public @NonNull String getMessage(@NonNull String code, Object[] args, String defaultMessage, @NonNull Locale locale) {
        return translationResolver.getMessage(code, getArgs(args), defaultContextProvider.get(), locale).orElse(defaultMessage);
    }

    @Override
    public @NonNull String getMessage(@NonNull String code, Object[] args, @NonNull Locale locale) throws NoSuchMessageException {
        return translationResolver.getMessage(code, getArgs(args), defaultContextProvider.get(), locale).orElseThrow(() -> new NoSuchMessageException(code, locale));
    }

    /**
     * Codes are tried in order, and the stream stops at the first translation found, so later
     * codes and their provider calls are skipped. A resolvable with null codes fails fast with a
     * NullPointerException. When nothing matches, the exception names the last code.
     */
    @Override
    public @NonNull String getMessage(@NonNull MessageSourceResolvable resolvable, @NonNull Locale locale) throws NoSuchMessageException {
        String[] codes = Objects.requireNonNull(resolvable.getCodes());
        return Arrays.stream(codes)
                .map(code -> translationResolver.getMessage(code, getArgs(resolvable.getArguments()), defaultContextProvider.get(), locale))
                .filter(Optional::isPresent)
                .map(Optional::get)
                .findFirst()
                .orElseThrow(() -> new NoSuchMessageException(ObjectUtils.isEmpty(codes)? "" : codes[codes.length - 1], locale));
    }

    /**
     * Arrays.asList gives a fixed-size view backed by the caller's array, not a copy.
     */
    private static @NonNull List<Object> getArgs(Object[] args) {
        return args == null ? List.of() : Arrays.asList(args);
    }
}
