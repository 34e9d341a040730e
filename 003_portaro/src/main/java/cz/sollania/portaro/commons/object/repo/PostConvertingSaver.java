package cz.sollania.portaro.commons.object.repo;

import java.util.Objects;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.core.convert.converter.Converter;

/**
 * Converts entity into model after saving using target saver.
 *
 * @param <MODEL>      model class
 * @param <ENTITY>     entity class
 */
@RequiredArgsConstructor
public class PostConvertingSaver<MODEL, ENTITY> implements Saver<MODEL, MODEL> {

    /**
     * Saver entity using provided model (or command) and returning saved entity
     */
    @NonNull
    private final Saver<MODEL, ENTITY> target;

    /**
     * Conversion from entity into model
     */
    @NonNull
    private final Converter<ENTITY, MODEL> converter;

    /**
     * Saves model (or command) using {@link PostConvertingSaver#target},
     * converts saved entity using {@link PostConvertingSaver#converter} and returns the result.
     *
     * @param model object containing entity data
     * @return converted saved entity
     */
    @NonNull
    @Override
    public MODEL save(@NonNull MODEL model) {
        // The target returns the saved entity, which may differ from the input model, such as by
        // having a generated id.
        ENTITY savedEntity = this.target.save(model);
        // A converter returning null is turned into a NullPointerException so the non-null return
        // contract holds.
        return Objects.requireNonNull(this.converter.convert(savedEntity));
    }
}
