/*
 * Ignores the request and always resolves to the value the wrapped Provider returns.
 */
package cz.sollania.portaro.commons.web;

import cz.sollania.portaro.commons.object.Provider;

import jakarta.servlet.http.HttpServletRequest;

import java.util.Optional;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

@RequiredArgsConstructor
public class ProvidedWebResolver<E> implements WebResolver<E> {

    @NonNull
    private final Provider<@NonNull E> provider;

    @Override
    public Optional<E> tryResolve(@NonNull final HttpServletRequest request) {
        // Optional.of throws if the provider yields null, so this resolver never returns an empty
        // result.
        return Optional.of(this.provider.get());
    }

}
