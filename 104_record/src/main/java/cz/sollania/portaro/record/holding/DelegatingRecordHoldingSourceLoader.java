/*
 * Loads holding sources from the entity loader and turns the entities into domain objects through
 * a single list converter. The three lookups are by one id, by several ids, or by owning holding.
 */
package cz.sollania.portaro.record.holding;

import cz.sollania.portaro.commons.object.repo.ItemNotFoundException;
import cz.sollania.portaro.commons.util.ListUtil;

import java.util.List;
import java.util.UUID;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.core.convert.converter.Converter;

@RequiredArgsConstructor
public class DelegatingRecordHoldingSourceLoader implements RecordHoldingSourceLoader {

    @NonNull
    private final RecordHoldingSourceEntityLoader recordHoldingSourceEntityLoader;

    @NonNull
    private final Converter<List<? extends RecordHoldingSourceEntity>, List<RecordHoldingSource>> entitiesToRecordHoldingSourceConverter;

    @Override
    public RecordHoldingSource getById(@NonNull final UUID id) throws ItemNotFoundException {
        // A missing id fails with ItemNotFoundException, which carries the source class and the
        // requested id.
        final var entity = recordHoldingSourceEntityLoader.findById(id)
            .orElseThrow(() -> new ItemNotFoundException(RecordHoldingSource.class, id));

        // The single entity goes through the list-based converter via ListUtil.convertSingle, so
        // only one converter is needed.
        return ListUtil.convertSingle(entity, entitiesToRecordHoldingSourceConverter);
    }

    @Override
    public List<RecordHoldingSource> getAllByIds(@NonNull final List<UUID> ids) {
        // Which ids come back and in what order is decided by the entity loader's findAllById.
        return ListUtil.convertIterable(
            recordHoldingSourceEntityLoader.findAllById(ids), entitiesToRecordHoldingSourceConverter);
    }

    @Override
    public List<RecordHoldingSource> getAllByRecordHoldingId(@NonNull final UUID recordHoldingId) {
        // No existence check is made here, so a holding with no sources is passed to the converter
        // as an empty list.
        final List<RecordHoldingSourceEntity> entities = recordHoldingSourceEntityLoader.findAllByRecordHoldingId(recordHoldingId);
        return entitiesToRecordHoldingSourceConverter.convert(entities);
    }

}
