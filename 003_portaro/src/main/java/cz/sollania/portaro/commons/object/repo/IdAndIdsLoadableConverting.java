/*
 * Loads domain items by id through a loader that works with another id type and item type. The ids
 * are converted as a list, loaded in one batch call, and the loaded list is converted back. A
 * single-id lookup reuses the batch path with a one-element list.
 */
package cz.sollania.portaro.commons.object.repo;

import cz.sollania.portaro.commons.convert.ListToModifiedListConverter;

import java.util.List;
import java.util.Objects;

import lombok.NonNull;

import org.springframework.core.convert.converter.Converter;

public class IdAndIdsLoadableConverting <E, E_ID, DTO, DTO_ID> implements IdAndIdsLoadable<E, E_ID>
{
    private final @NonNull AllByIdsLoadable<DTO, DTO_ID> dtoLoader;
    private final @NonNull Converter<List<? extends DTO>, List<E>> itemsConverter;
    private final @NonNull Converter<List<? extends E_ID>, List<DTO_ID>> idToDtoIdConverter;

    public IdAndIdsLoadableConverting(@NonNull  AllByIdsLoadable<DTO, DTO_ID> dtoLoader,
                                      @NonNull  Converter<E_ID, DTO_ID> idToDtoIdConverter,
                                      @NonNull  Converter<List<? extends DTO>, List<E>> itemsConverter)
    {
        this.dtoLoader = dtoLoader;
        // The single-id converter is wrapped so that a whole id list can be converted in one call.
        this.idToDtoIdConverter = new ListToModifiedListConverter<>(idToDtoIdConverter);
        this.itemsConverter = itemsConverter;
    }

    @Override
    public List<E> getAllByIds(final @NonNull List<E_ID> eids)
    {
        final List<DTO_ID> dtoIds = Objects.requireNonNull(idToDtoIdConverter.convert(eids));

        final List<DTO> dtos = dtoLoader.getAllByIds(dtoIds);

        return itemsConverter.convert(dtos);
    }

    @Override
    public E getById(final @NonNull E_ID eid) throws ItemNotFoundException
    {
        final List<E> allByIds = getAllByIds(List.of(eid));

        // The result is checked by DataUtils.requireSingle, with "Unknown type" as the type label.
        return DataUtils.requireSingle(allByIds, "Unknown type", eid);
    }
}
