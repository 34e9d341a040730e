/*
 * Spring converter that loads an object by id and returns null, logging a warning, when nothing is
 * found.
 */
package cz.sollania.portaro.ext.sutin;

import cz.sollania.portaro.commons.object.repo.ByIdAndByIdOptLoadable;

import java.util.Optional;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.core.convert.converter.Converter;

@Slf4j
@RequiredArgsConstructor
public class NullFallbackLoadableConverter<ID, TARGET> implements Converter<ID, TARGET> {

    @NonNull
    private final ByIdAndByIdOptLoadable<TARGET, ID> loadable;

    @Override
    public TARGET convert(@NonNull ID source) {
        // findById gives an empty Optional for an unknown id, which is logged and then mapped to
        // null rather than raising an error.
        Optional<TARGET> maybeConverted = loadable.findById(source);
        if (maybeConverted.isEmpty()) {
            log.warn("Ignoring unknown value {} by loader {}", source, loadable);
        }

        return maybeConverted.orElse(null);
    }
}
