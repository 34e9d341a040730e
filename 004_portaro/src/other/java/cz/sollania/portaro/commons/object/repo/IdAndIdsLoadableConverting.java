/*
 * Loads entities by ID through a loader of another type. The IDs are converted to the other ID
 * type and loaded in bulk, and the loaded objects are converted back to entities. Single loads
 * reuse the bulk path.
 */
package cz.sollania.portaro.commons.object.repo;

import cz.sollania.portaro.commons.convert.ListToModifiedListConverter;
import cz.sollania.portaro.commons.object.Identified;

import java.util.List;

import lombok.NonNull;

import org.springframework.core.convert.converter.Converter;

public class IdAndIdsLoadableConverting<E extends Identified<E_ID>, E_ID, DTO extends Identified<DTO_ID>, DTO_ID> implements IdAndIdsLoadable<E, E_ID> {

    @NonNull
    private final AllByIdsLoadable<DTO, DTO_ID> dtoLoader;

    @NonNull
    private final Converter<List<? extends DTO>, List<E>> itemsConverter;

    @NonNull
    private final Converter<List<? extends E_ID>, List<DTO_ID>> idToDtoIdConverter;

    public IdAndIdsLoadableConverting(
            @NonNull AllByIdsLoadable<DTO, DTO_ID> dtoLoader,
            @NonNull Converter<E_ID, DTO_ID> idToDtoIdConverter,
            @NonNull Converter<List<? extends DTO>, List<E>> itemsConverter) {

        this.dtoLoader = dtoLoader;
        // The single-ID converter is wrapped to convert whole lists, which getAllByIds needs.
        this.idToDtoIdConverter = new ListToModifiedListConverter<>(idToDtoIdConverter);
        this.itemsConverter = itemsConverter;
    }

    @Override
    public List<E> getAllByIds(@NonNull List<E_ID> eids) {
        List<DTO_ID> dtoIds = idToDtoIdConverter.convert(eids);
        List<DTO> dtos = dtoLoader.getAllByIds(dtoIds);
        return itemsConverter.convert(dtos);
    }

    @Override
    public E getById(@NonNull E_ID eid) throws ItemNotFoundException {
        List<E> allByIds = getAllByIds(List.of(eid));
        // A one-element ID list should yield exactly one entity; DataUtils.requireSingle checks
        // this and names the type "Unknown type" in its error.
        return DataUtils.requireSingle(allByIds, "Unknown type", eid);
    }
}
