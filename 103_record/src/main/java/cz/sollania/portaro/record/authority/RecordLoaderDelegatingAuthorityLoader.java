/*
 * Adapts a RichRecordLoader to the IdAndIdsLoadable interface, so authority records can be loaded
 * by UUID one at a time or in bulk. Single loads are forwarded unchanged, and bulk loads pass
 * false as the loader's extra argument.
 */
package cz.sollania.portaro.record.authority;

import cz.sollania.portaro.commons.object.repo.IdAndIdsLoadable;
import cz.sollania.portaro.record.Record;
import cz.sollania.portaro.record.RichRecordLoader;

import java.util.List;
import java.util.UUID;

import lombok.AllArgsConstructor;
import lombok.NonNull;
import lombok.extern.slf4j.Slf4j;

@AllArgsConstructor
@Slf4j
public class RecordLoaderDelegatingAuthorityLoader implements IdAndIdsLoadable<Record, UUID> {

  @NonNull
  private final RichRecordLoader richRecordLoader;

  @Override
  public Record getById(@NonNull UUID id) {
    return richRecordLoader.getById(id);
  }

  @Override
  public List<Record> getAllByIds(@NonNull List<UUID> ids) {
    return richRecordLoader.getAllByIds(ids, false);
  }
}
