package cz.sollania.portaro.commons.object.repo;

import cz.sollania.portaro.commons.convert.ListConverterBySingleItemConverter;
import cz.sollania.portaro.commons.object.Identified;

import java.util.List;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.core.convert.converter.Converter;

/**
 * Hands a whole list to a delegate saver as one container, so the list is saved in one call.
 */
@RequiredArgsConstructor
public class BulkSaver<MODEL extends Identified<MODEL_ID>, MODEL_ID> implements Saver<List<MODEL>> {

    @NonNull
    private final Saver<BulkContainer<MODEL, MODEL_ID>> saver;

    @Override
    public void save(List<MODEL> items) {
        saver.save(new BulkContainer<>(items));
    }

    /**
     * Generate a converter from a bulk container to list of entity models
     *
     * @param toEntityConverter single-element converter from model to entity model
     * @return bulk converter from bulk container to list of entity models
     */
    public static <MODEL extends Identified<MODEL_ID>, MODEL_ID, ENTITY_MODEL> Converter<BulkContainer<MODEL, MODEL_ID>, List<ENTITY_MODEL>> converter(Converter<MODEL, ENTITY_MODEL> toEntityConverter) {
        // Builds the converter from the one-item converter, so the two stay consistent.
        return bulkContainer -> new ListConverterBySingleItemConverter<>(toEntityConverter).convert(bulkContainer.items());
    }

    /**
     * The container's id is the list of its items' ids, in item order.
     */
    public record BulkContainer<MODEL extends Identified<MODEL_ID>, MODEL_ID>(@NonNull List<MODEL> items) implements Identified<List<MODEL_ID>> {
        @Override
        public List<MODEL_ID> getId() {
            return items().stream().map(Identified::getId).toList();
        }
    }

}
