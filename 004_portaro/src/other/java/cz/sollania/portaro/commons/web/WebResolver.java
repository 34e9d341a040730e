/*
 * Contract for deriving a value from an HTTP request. Implementations supply tryResolve, and
 * resolve turns an empty result into a RuntimeException. thenConverting returns a
 * ConvertingWebResolver built from this resolver and the converter.
 */
package cz.sollania.portaro.commons.web;

import jakarta.servlet.http.HttpServletRequest;

import java.util.Optional;

import lombok.NonNull;

import org.springframework.core.convert.converter.Converter;

@FunctionalInterface
public interface WebResolver<T> {
    default T resolve(@NonNull HttpServletRequest request) throws RuntimeException {
        return tryResolve(request).orElseThrow(() -> new RuntimeException("Cannot resolve object from http request"));
    }

    Optional<T> tryResolve(@NonNull HttpServletRequest request);

    default <C> WebResolver<C> thenConverting(@NonNull Converter<T, C> converter) {
        return new ConvertingWebResolver<>(this, converter);
    }
}
