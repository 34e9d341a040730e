/*
 * Saves a list of models in one call by wrapping it in a BulkContainer, handing that to a
 * container saver and unwrapping the saved container's items. BulkContainer implements Identified
 * with the list of its models' ids, so it fits where an identified item is required. converter
 * builds a Converter that turns a container into a list of entity models using
 * ListToModifiedListConverter.
 */
package cz.sollania.portaro.commons.object.repo;

import cz.sollania.portaro.commons.convert.ListToModifiedListConverter;
import cz.sollania.portaro.commons.object.Identified;

import java.util.List;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.core.convert.converter.Converter;

/**
 * Saver, který umožňuje pracovat s více položkami najednou a případně s nimi pracuje hromadně
 */
@RequiredArgsConstructor
public class BulkSaver<MODEL extends Identified<MODEL_ID>, MODEL_ID> implements Saver<List<MODEL>, List<MODEL>> {

    @NonNull
    private final Saver<BulkContainer<MODEL, MODEL_ID>, BulkContainer<MODEL, MODEL_ID>> saver;

    @NonNull
    @Override
    public List<MODEL> save(@NonNull final List<MODEL> items) {
        final BulkContainer<MODEL, MODEL_ID> saved = saver.save(new BulkContainer<>(items));
        return saved.items();
    }

    public static <MODEL extends Identified<MODEL_ID>, MODEL_ID, ENTITY_MODEL> Converter<BulkContainer<MODEL, MODEL_ID>, List<ENTITY_MODEL>> converter(final Converter<MODEL, ENTITY_MODEL> toEntityConverter) {
        return container -> new ListToModifiedListConverter<>(toEntityConverter).convert(container.items());
    }

    public record BulkContainer<MODEL extends Identified<MODEL_ID>, MODEL_ID>(@NonNull List<MODEL> items) implements Identified<List<MODEL_ID>> {

        @Override
        public List<MODEL_ID> getId() {
            // Computed on every call, in item order: models with ids 3 and 7 give [3, 7].
            return items.stream().map(Identified::getId).toList();
        }
    }
}
