/*
 * Wraps another WebResolver and passes any value it finds through a Spring Converter. An empty
 * result from the source resolver stays empty and is never converted.
 */
package cz.sollania.portaro.commons.web;

import jakarta.servlet.http.HttpServletRequest;

import java.util.Objects;
import java.util.Optional;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.core.convert.converter.Converter;

@Slf4j
@RequiredArgsConstructor
public class ConvertingWebResolver<S, T> implements WebResolver<T> {

    @NonNull
    private final WebResolver<S> sourceWebResolver;
    @NonNull
    private final Converter<S, T> converter;

    @Override
    public Optional<T> tryResolve(@NonNull final HttpServletRequest request) {
        final Optional<S> intermediate = this.sourceWebResolver.tryResolve(request);

        if (intermediate.isEmpty()) {
            return Optional.empty();
        }

        // A converter that returns null causes a NullPointerException here. Otherwise Optional.of
        // would fail in the same way, so a found source value never yields an empty result.
        final T converted = Objects.requireNonNull(this.converter.convert(intermediate.get()));

        log.debug("Intermediate value {} found in request, then converted to {}", intermediate.get(), converted);
        return Optional.of(converted);
    }

}
