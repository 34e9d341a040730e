/*
 * Implements the document loader by passing every call to the rich record loader. The loadDetail
 * flag set at construction is passed to both by-ID calls.
 */
package cz.sollania.portaro.record.document;

import cz.sollania.portaro.record.Record;
import cz.sollania.portaro.record.RichRecordLoader;

import java.util.List;
import java.util.UUID;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.NonNull;
import lombok.experimental.FieldDefaults;

@FieldDefaults(level = AccessLevel.PRIVATE, makeFinal = true)
@AllArgsConstructor
public class RecordDelegatingDocumentLoader implements DocumentLoader {

    @NonNull RichRecordLoader richRecordLoader;

    /**
     * Used only by getById and getAllByIds. getDetailed always loads detail, whatever this flag
     * is.
     */
    boolean loadDetail;

    @Override
    public Record getDetailed(Record document) {
        return richRecordLoader.getDetailed(document);
    }

    @Override
    public Record getById(@NonNull UUID id) {
        return richRecordLoader.getById(id, loadDetail);
    }

    @Override
    public List<Record> getAllByIds(@NonNull List<UUID> ids) {
        return richRecordLoader.getAllByIds(ids, loadDetail);
    }
}
