/*
 * Maps a collection of DTOs to the values their foreign-key ids point at, through a by-ids loader.
 * Both load methods pass the DTOs, the id extractor, Identified::getId and the loader to
 * DataUtils.batchLoadDtoValue. They differ only in the first boolean flag.
 */
package cz.sollania.portaro.commons.object.repo;

import cz.sollania.portaro.commons.object.Identified;

import java.util.Collection;
import java.util.Map;
import java.util.function.Function;

import lombok.AccessLevel;
import lombok.NonNull;
import lombok.RequiredArgsConstructor;

/**
 * Klíčová třída pro řešení hromadného plnění cizích klíčů v modelech.
 * Hromadně načte hodnoty pro cizí klíče a pak je namapuje na DTO.
 */
@RequiredArgsConstructor(access = AccessLevel.PACKAGE)
public class BatchFiller<VALUE extends Identified<VALUE_ID>, VALUE_ID> {

    @NonNull
    private final AllByIdsLoadable<VALUE, VALUE_ID> valuesByIdsLoader;

    public static <VALUE extends Identified<VALUE_ID>, VALUE_ID> BatchFiller<VALUE, VALUE_ID> of(@NonNull final AllByIdsLoadable<VALUE, VALUE_ID> valuesByIdsLoader) {
        return new BatchFiller<>(valuesByIdsLoader);
    }

    public <DTO> Map<DTO, @NonNull VALUE> load(final Collection<DTO> dtos, final Function<DTO, @NonNull VALUE_ID> dtoToValueId) {
        // The first flag is false here, matching an extractor declared to return a non-null id.
        // loadNullable passes true for extractors that may return null.
        return DataUtils.batchLoadDtoValue(dtos, dtoToValueId, Identified::getId, valuesByIdsLoader, false, false);
    }

    public <DTO> Map<DTO, VALUE> loadNullable(final Collection<DTO> dtos, final Function<DTO, VALUE_ID> dtoToNullableValueId) {
        return DataUtils.batchLoadDtoValue(dtos, dtoToNullableValueId, Identified::getId, valuesByIdsLoader, true, false);
    }
}
