/*
 * Converts any record into an ExportingRecord with an empty exports map for viewing. Records that
 * already export pass through, and rich documents and rich authorities are wrapped. Plain
 * documents are reloaded by id as rich records and converted again, and everything else gets a
 * generic ExportingRecord. Every branch except the reload requires a non-null detail; testing()
 * gives a similar mapping without the loader or the checks.
 */
package cz.sollania.portaro.search.view;

import cz.sollania.portaro.commons.object.repo.ByIdLoadable;
import cz.sollania.portaro.record.ExportingRecord;
import cz.sollania.portaro.record.Record;
import cz.sollania.portaro.record.RichRecord;
import cz.sollania.portaro.record.authority.RichAuthority;
import cz.sollania.portaro.record.document.Document;
import cz.sollania.portaro.record.document.RichDocument;

import java.util.Collections;
import java.util.Objects;
import java.util.UUID;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.core.convert.converter.Converter;

@RequiredArgsConstructor
public class RecordToViewableRecordConverter implements Converter<Record, ExportingRecord> {

  @NonNull
  private final ByIdLoadable<RichRecord, UUID> richRecordLoader;

  @Override
  public ExportingRecord convert(@NonNull Record record) {
    // Tested first so an existing ExportingRecord keeps its own exports instead of being rewrapped
    // with an empty map.
    if (record instanceof ExportingRecord) {
      assertDetailNotNull(record);
      return (ExportingRecord) record;
    } else if (record instanceof RichDocument) {
      assertDetailNotNull(record);
      return new ExportingRichDocument((RichDocument) record, Collections.emptyMap());
    } else if (record instanceof RichAuthority) {
      assertDetailNotNull(record);
      return new ExportingRichAuthority((RichAuthority) record, Collections.emptyMap());
    } else if (record instanceof Document) {
      // No detail check here; the reloaded rich record is checked by the recursive call.
      RichRecord richRecord = richRecordLoader.getById(record.getId());
      return convert(richRecord);
    } else {
      assertDetailNotNull(record);
      return new ExportingRecord(record, Collections.emptyMap());
    }
  }

  private void assertDetailNotNull(Record record) {
    // Throws NullPointerException with the record's string form in the message, so a missing
    // detail stops conversion at this point.
    Objects.requireNonNull(record.getDetail(), "Detail of record %s is null".formatted(record));
  }

  /**
   * Unlike convert, no detail is checked and a plain Document is not reloaded; it falls to the
   * generic ExportingRecord branch.
   */
  public static Converter<Record, ExportingRecord> testing() {
    return record -> {
      if (record instanceof ExportingRecord) {
        return (ExportingRecord) record;
      } else if (record instanceof RichDocument) {
        return new ExportingRichDocument((RichDocument) record, Collections.emptyMap());
      } else if (record instanceof RichAuthority) {
        return new ExportingRichAuthority((RichAuthority) record, Collections.emptyMap());
      } else {
        return new ExportingRecord(record, Collections.emptyMap());
      }
    };
  }

}
