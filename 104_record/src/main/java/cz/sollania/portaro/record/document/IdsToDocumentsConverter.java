/*
 * Adapts a record loader to Spring's Converter interface, so a list of UUIDs becomes the records
 * loaded for them in one getAllByIds call.
 */
package cz.sollania.portaro.record.document;

import cz.sollania.portaro.commons.object.repo.AllByIdsLoadable;
import cz.sollania.portaro.record.Record;

import java.util.List;
import java.util.UUID;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.core.convert.converter.Converter;

@RequiredArgsConstructor
public class IdsToDocumentsConverter
    implements Converter<List<UUID>, List<? extends Record>> {

  @NonNull private final AllByIdsLoadable<? extends Record, UUID> recordLoader;

  @Override
  public List<? extends Record> convert(@NonNull List<UUID> ids) {
    // The result is exactly what the loader returns; nothing is filtered or reordered here.
    return recordLoader.getAllByIds(ids);
  }
}
