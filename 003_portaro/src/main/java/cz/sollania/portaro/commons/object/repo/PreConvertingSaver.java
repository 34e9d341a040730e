package cz.sollania.portaro.commons.object.repo;

import java.io.Serializable;
import java.util.Objects;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.core.convert.converter.Converter;

/**
 * Converts data into entity and calls {@link PreConvertingSaver#target}.
 *
 * @param <MODEL>          model class
 * @param <ENTITY>         entity class
 * @param <ENTITY_ID>      entity id class
 * @param <RET>            type of returned object of {@link PreConvertingSaver}
 */
@RequiredArgsConstructor
public class PreConvertingSaver<MODEL, ENTITY, ENTITY_ID extends Serializable, RET> implements Saver<MODEL, RET> {

    /**
     * Converter from data (model or command) into entity
     */
    @NonNull
    private final Converter<MODEL, @NonNull ENTITY> converter;

    /**
     * Target saver
     */
    @NonNull
    private final Saver<ENTITY, RET> target;

    /**
     * {@inheritDoc}
     */
    @NonNull
    @Override
    public RET save(@NonNull MODEL model) {
        // Conversion happens before saving; a null entity fails here with a NullPointerException
        // and the target is never called.
        ENTITY entity = Objects.requireNonNull(this.converter.convert(model));
        return this.target.save(entity);
    }
}
