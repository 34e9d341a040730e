package cz.sollania.portaro.commons.object.repo;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.core.convert.converter.Converter;

/**
 * Converts data into entity and calls {@link PreConvertingDeleter#target}.
 *
 * @param <MODEL>          model class
 * @param <ENTITY>         entity class
 */
@RequiredArgsConstructor
public class PreConvertingDeleter<MODEL, ENTITY> implements Deleter<MODEL> {

    /**
     * Converter from data (model or command) into entity
     */
    @NonNull
    private final Converter<MODEL, ENTITY> converter;

    /**
     * Target deleter
     */
    @NonNull
    private final Deleter<ENTITY> target;

    /**
     * {@inheritDoc}
     */
    @Override
    public void delete(MODEL model) {
        // The converted entity is not null-checked here, so a null result is passed straight to
        // the target deleter.
        ENTITY entity = converter.convert(model);
        target.delete(entity);
    }
}
