/*
 * Loads the values referenced by a list of DTOs in one batch and returns each DTO mapped to its
 * value. Values are matched to the DTO ids by Identified::getId through
 * DataUtils.batchLoadDtoValue. Because the constructor is package-private, code outside the
 * package must use of.
 */
package cz.sollania.portaro.commons.object.repo;

import cz.sollania.portaro.commons.object.Identified;

import java.util.List;
import java.util.Map;
import java.util.function.Function;

import lombok.AccessLevel;
import lombok.NonNull;
import lombok.RequiredArgsConstructor;

@RequiredArgsConstructor(access = AccessLevel.PACKAGE)
public class BatchFiller<VALUE extends Identified<VALUE_ID>, VALUE_ID> {

    @NonNull
    private final AllByIdsLoadable<VALUE, VALUE_ID> valuesByIdsLoader;

    public static <VALUE extends Identified<VALUE_ID>, VALUE_ID> BatchFiller<VALUE, VALUE_ID> of(@NonNull AllByIdsLoadable<VALUE, VALUE_ID> valuesByIdsLoader) {
        return new BatchFiller<>(valuesByIdsLoader);
    }


    public <DTO> Map<DTO, @NonNull VALUE> load(List<DTO> dtos, Function<DTO, @NonNull VALUE_ID> dtoToValueId) {
        return DataUtils.batchLoadDtoValue(dtos, dtoToValueId, Identified::getId, valuesByIdsLoader, false);
    }

    public <DTO> Map<DTO, VALUE> loadNullable(List<DTO> dtos, Function<DTO, VALUE_ID> dtoToValueId) {
        return DataUtils.batchLoadDtoValue(dtos, dtoToValueId, Identified::getId, valuesByIdsLoader, true);
    }

}
