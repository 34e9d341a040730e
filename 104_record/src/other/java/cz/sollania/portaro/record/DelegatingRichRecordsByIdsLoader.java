/*
 * Loads rich records, reading the cache first and falling back to the database loader, and fills
 * in missing details with one batch call to the detail loader. Single-id loads run under a per-id
 * lock from the locker, while multi-id loads hold the cache's monitor for the whole lookup, load
 * and detail step. Kinded-id lookups always query the database and only write their results into
 * the cache. A scheduled task logs a warning when the lock count or the cache size grows large.
 */
package cz.sollania.portaro.record;

import cz.sollania.portaro.commons.cache.DynamicCache;
import cz.sollania.portaro.commons.cache.GuavaTimedDynamicCache;
import cz.sollania.portaro.commons.concurrent.Locker;
import cz.sollania.portaro.commons.object.repo.AllByIdsLoadable;
import cz.sollania.portaro.commons.util.ComparatorForExplicitIdSorting;
import cz.sollania.portaro.commons.util.ListUtil;
import cz.sollania.portaro.commons.util.TimeMeter;
import cz.sollania.portaro.logging.ExecutionTimeLogged;
import cz.sollania.portaro.record.authority.RichAuthority;
import cz.sollania.portaro.record.detail.IdentifiedFieldContainer;
import cz.sollania.portaro.record.document.RichDocument;

import java.beans.ConstructorProperties;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.UUID;

import lombok.AllArgsConstructor;
import lombok.NonNull;
import lombok.extern.slf4j.Slf4j;

import org.springframework.scheduling.annotation.Scheduled;

@Slf4j
@AllArgsConstructor(onConstructor_ = {@ConstructorProperties(
    {"cache", "recordDetailLoader", "databaseRecordAllByIdsLoader", "loadDetail"})})
public class DelegatingRichRecordsByIdsLoader implements RichRecordLoader {
  @NonNull
  private final DynamicCache<RichRecord> cache;
  @NonNull
  private final AllByIdsLoadable<IdentifiedFieldContainer, UUID> recordDetailLoader;
  @NonNull
  private final InternalRecordLoader databaseRecordAllByIdsLoader;
  // This is the withDetail default used by the overloads that take no flag.
  private final boolean loadDetail;

  @NonNull
  private final Locker<UUID> locker = new Locker<>();

  @Override
  public Record getDetailed(Record basic) {
    // A record that already has a detail is returned unchanged. Otherwise the detail is set on the
    // same object, which is then returned.
    if (basic.getDetail() != null) return basic;
    loadRecordDetailsIfMissing(List.of(basic));
    return basic;
  }

  @Override
  public RichRecord getById(@NonNull UUID id) {
    return getById(id, this.loadDetail);
  }

  @Override
  @ExecutionTimeLogged
  public RichRecord getById(@NonNull UUID id, boolean withDetail) {
    // The whole lookup runs inside locker.lock keyed by this id.
    return locker.lock(id, () -> {
      TimeMeter tm = TimeMeter.start();
      log.info("Loading record {} - started", id);
      Optional<RichRecord> cached = cache.findById(id);
      RichRecord r = cached.orElseGet(() -> databaseRecordAllByIdsLoader.getById(id));
      if (withDetail) {
        loadRecordDetailsIfMissing(List.of(r));
      }
      // The record is put back whether it came from the cache or the database, so a detail loaded
      // just above is stored with it.
      cache.add(id, r);
      if (log.isInfoEnabled()) {
        log.info("Loading record {} - finished ({})", id, tm.elapsedTimeString());
      }
      return r;
    });
  }

  @Override
  public List<RichRecord> getAllByIds(List<UUID> ids, boolean withDetail) {
    if (ListUtil.isNullOrEmpty(ids)) return List.of();
    List<UUID> idsToLoad = new ArrayList<>(ids.size());
    List<RichRecord> result = new ArrayList<>(ids.size());
    // Holding the cache monitor keeps the check, the database load and the detail load for this
    // batch together. getById uses the locker instead, so the two paths do not share a lock.
    synchronized (this.cache) {
      for (UUID id : ids) {
        Optional<RichRecord> cached = cache.findById(id);
        if (cached.isPresent()) {
          result.add(cached.get());
        } else {
          idsToLoad.add(id);
        }
      }
      if (log.isInfoEnabled()) {
        log.info("In cache is {} records, will load {} records from DB.", result.size(), idsToLoad.size());
      }
      if (!idsToLoad.isEmpty()) {
        List<RichRecord> databased = this.databaseRecordAllByIdsLoader.getAllByIds(idsToLoad);
        databased.forEach(rec -> cache.add(rec.getId(), rec));
        // Database results are appended after the cached ones, so the order is mixed until the
        // sort below.
        result.addAll(databased);
      }
      if (withDetail) {
        loadRecordDetailsIfMissing(result);
      }
    }
    // zachovame puvodní pořadí
    result.sort(new ComparatorForExplicitIdSorting<>(ids, Record::getId));
    return result;
  }

  @Override
  @ExecutionTimeLogged
  public List<RichRecord> getAllByIds(@NonNull List<UUID> ids) {
    return getAllByIds(ids, this.loadDetail);
  }

  @Override
  @ExecutionTimeLogged
  public List<RichDocument> getDocumentsByKindedIds(@NonNull List<Integer> kindedIds) {
    // The cache is never read here; every call goes to the database and then stores the results.
    List<RichDocument> databased = this.databaseRecordAllByIdsLoader.getDocumentsByKindedIds(kindedIds);
    databased.forEach(rec -> cache.add(rec.getId(), rec));
    return databased;
  }

  @Override
  @ExecutionTimeLogged
  public List<RichDocument> getDetailedDocumentsByKindedIds(@NonNull List<Integer> kindedIds) {
    List<RichDocument> databased = getDocumentsByKindedIds(kindedIds);
    loadRecordDetailsIfMissing(databased);
    return databased;
  }

  @Override
  @ExecutionTimeLogged
  public List<RichAuthority> getAuthoritiesByKindedIds(@NonNull List<Integer> kindedIds) {
    List<RichAuthority> databased = this.databaseRecordAllByIdsLoader.getAuthoritiesByKindedIds(kindedIds);
    databased.forEach(rec -> cache.add(rec.getId(), rec));
    return databased;
  }

  @Override
  @ExecutionTimeLogged
  public List<RichAuthority> getDetailedAuthoritiesByKindedIds(@NonNull List<Integer> kindedIds) {
    List<RichAuthority> databased = getAuthoritiesByKindedIds(kindedIds);
    loadRecordDetailsIfMissing(databased);
    return databased;
  }

  private void loadRecordDetailsIfMissing(List<? extends Record> records) {
    // A LazyLoaded record is judged by isLoaded(); any other record counts as missing only when
    // its detail is null.
    List<UUID> recordIdsToFetch = records.stream()
        .filter(record -> {
          if (record instanceof LazyLoaded lazyLoadedRecord) {
            return !lazyLoadedRecord.isLoaded();
          }
          return Objects.isNull(record.getDetail());
        })
        .map(Record::getId)
        .toList();
    // Each returned detail is matched back to its record by id and set on it in place. Records
    // with no returned detail keep none.
    recordDetailLoader.getAllByIds(recordIdsToFetch).forEach(detail -> {
      Record record = Record.getByRecordId(records, detail.getId());
      record.setDetail(detail);
    });
  }

  // The first run is 10 s after start, then each run starts 10 s after the previous one ends.
  @Scheduled(fixedDelay = 10_000, initialDelay = 10_000)
  public void logCurrentState() {
    // The thresholds are 200 lock entries and 400 cache entries. The cache size can only be
    // checked when the cache is a GuavaTimedDynamicCache.
    if (locker.size() > 200) {
      log.warn("Record loader locks size is {} (loader {})", locker.size(), this);
    }
    if (cache instanceof GuavaTimedDynamicCache<?> guavaCache && guavaCache.getSize() > 400) {
      log.warn("Record loader cache size is {} (loader {})", guavaCache.getSize(), this);
    }
  }
}
