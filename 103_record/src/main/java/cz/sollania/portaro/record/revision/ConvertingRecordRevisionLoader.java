/*
 * Loads the revisions of a record by fetching raw revision entities and handing the whole list to
 * one injected converter. The converter decides how each entity becomes a RecordRevision.
 */
package cz.sollania.portaro.record.revision;

import cz.sollania.portaro.record.Record;

import java.util.List;

import lombok.AccessLevel;
import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.experimental.FieldDefaults;
import lombok.extern.slf4j.Slf4j;

import org.springframework.core.convert.converter.Converter;

@FieldDefaults(level = AccessLevel.PRIVATE, makeFinal = true)
@Slf4j
@RequiredArgsConstructor
public class ConvertingRecordRevisionLoader implements RecordRevisionLoader {

    @NonNull
    RecordRevisionEntityLoader entityLoader;

    @NonNull
    Converter<List<? extends RecordRevisionEntity>, List<RecordRevision>> listConverter;

    @Override
    public List<RecordRevision> getAllByRecord(@NonNull Record record) {
        var entities = entityLoader.getAllByRecord(record);
        // The result is exactly what the list converter returns, so its order and any filtering
        // depend on that converter.
        return listConverter.convert(entities);
    }
}
