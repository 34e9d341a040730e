/*
 * Exposes a RichRecordLoader as a DocumentLoader by casting each loaded record to a document type.
 * The loadDetail flag set at construction is passed to every by-id load.
 */
package cz.sollania.portaro.record.document;

import cz.sollania.portaro.record.RichRecordLoader;

import java.util.List;
import java.util.UUID;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

@RequiredArgsConstructor
public class RecordDelegatingDocumentLoader implements DocumentLoader {
  @NonNull private final RichRecordLoader richRecordLoader;
  private final boolean loadDetail;

  @Override
  public Document getDetailed(Document basic) {
    // Detail loading does not use loadDetail. A loaded record that is not a Document fails with
    // ClassCastException here.
    return (Document) richRecordLoader.getDetailed(basic);
  }

  @Override
  public RichDocument getById(@NonNull UUID id) {
    return (RichDocument) richRecordLoader.getById(id, loadDetail);
  }

  @Override
  public List<RichDocument> getAllByIds(@NonNull List<UUID> ids) {
    // Stream.toList returns an unmodifiable list, and each element is cast, so one non-document
    // record fails the whole call.
    return richRecordLoader.getAllByIds(ids, loadDetail).stream()
        .map(r -> (RichDocument) r)
        .toList();
  }
}
