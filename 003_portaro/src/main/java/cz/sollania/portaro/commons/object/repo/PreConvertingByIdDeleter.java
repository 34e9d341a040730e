package cz.sollania.portaro.commons.object.repo;

import cz.sollania.portaro.commons.convert.EToEConverter;
import cz.sollania.portaro.commons.object.Identified;

import java.util.Objects;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.core.convert.converter.Converter;

/**
 * Converts model id using {@link PreConvertingByIdDeleter#idConverter} into entity id and calls {@link PreConvertingByIdDeleter#target} using this new id.
 *
 * @param <MODEL>          type of instance used for action
 * @param <MODEL_ID>       type of model id
 * @param <ENTITY>         type of instance used as source or target of calling method from {@link PreConvertingByIdDeleter#target}
 * @param <ENTITY_ID>      type of entity id
 */
@RequiredArgsConstructor
public class PreConvertingByIdDeleter<MODEL extends Identified<MODEL_ID>, MODEL_ID, ENTITY extends Identified<ENTITY_ID>, ENTITY_ID> implements ByIdDeleter<MODEL_ID> {

    /**
     * Converter from model id into entity id
     */
    @NonNull
    private final Converter<MODEL_ID, ENTITY_ID> idConverter;

    /**
     * Target deleter
     */
    @NonNull
    private final ByIdDeleter<ENTITY_ID> target;

    /**
     * Creates instance of this class using {@link EToEConverter#create()} for id conversion.
     *
     * @param target target deleter
     * @param <MODEL> model type
     * @param <ID>    id type
     * @return instance of this class
     */
    public static <MODEL extends Identified<ID>, ID, ENTITY extends Identified<ID>> PreConvertingByIdDeleter<MODEL, ID, ENTITY, ID> ofIdentified(@NonNull ByIdDeleter<ID> target) {
        // The model and entity share the same id type, so the identity converter passes the id
        // through unchanged.
        return new PreConvertingByIdDeleter<>(
                EToEConverter.create(),
                target
        );
    }

    /**
     * Converts model id using {@link PreConvertingByIdDeleter#idConverter} into entity id and calls {@link PreConvertingByIdDeleter#target} using this new id.
     *
     * @param model model to delete
     */
    @Override
    public void deleteById(@NonNull MODEL_ID model) {
        // The parameter is the model id, not a model object. A null result from the converter
        // stops the delete with a NullPointerException before the target is called.
        ENTITY_ID convertedId = Objects.requireNonNull(this.idConverter.convert(model));
        this.target.deleteById(convertedId);
    }
}
