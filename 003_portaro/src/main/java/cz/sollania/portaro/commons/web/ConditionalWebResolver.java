package cz.sollania.portaro.commons.web;

import cz.sollania.portaro.commons.object.Provider;

import jakarta.servlet.http.HttpServletRequest;

import java.util.Optional;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

/**
 * Try resolve related value by web resolver
 * The enabledWebResolver detects whether related value can be resolved.
 * In case enabledWebResolver returns true, the related value will be returned.
 * In other case an empty result will be returned.
 *
 */
@RequiredArgsConstructor
public class ConditionalWebResolver<V> implements WebResolver<V> {

    @NonNull
    private final WebResolver<Boolean> enabledWebResolver;

    @NonNull
    private final Provider<@NonNull V> valueProvider;

    @Override
    public Optional<V> tryResolve(@NonNull HttpServletRequest request) {
        // resolve is used rather than tryResolve, so the flag resolver decides what happens when
        // no flag is present. The value provider is only called when the flag is true.
        if (enabledWebResolver.resolve(request)) {
            return Optional.of(valueProvider.get());
        } else {
            return Optional.empty();
        }
    }
}
