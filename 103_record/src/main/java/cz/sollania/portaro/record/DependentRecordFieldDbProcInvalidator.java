/*
 * Reads the IDs of records dependent on a given record from the SPROC_DEPENDENT_RECORDS database
 * function, and marks cached field data of given records as invalid. Invalidation splits the ID
 * list into batches. For each batch it first clears the record-level fully-cached flag, then
 * resets the cached values of the matching record fields. Reads and invalidation are timed and
 * logged against duration thresholds.
 */
package cz.sollania.portaro.record;

import cz.sollania.portaro.commons.util.ListUtil;
import cz.sollania.portaro.commons.util.TimeMeter;
import cz.sollania.portaro.sql.generator.QueryFactory;

import java.time.Duration;
import java.util.List;
import java.util.UUID;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.slf4j.event.Level;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcOperations;

@Slf4j
@RequiredArgsConstructor
public class DependentRecordFieldDbProcInvalidator {
    /**
     * Size of each IN list. For example, 120 ids run as batches of 50, 50 and 20, each batch
     * issuing two UPDATE statements, so six in all.
     */
    private static final int BATCH_SIZE = 50;
    private final @NonNull NamedParameterJdbcOperations jdbcTemplate;
    private final @NonNull QueryFactory qf;

    public @NonNull List<UUID> getDependentRecords(@NonNull UUID recordId) {
        final var sq = qf.newSelectQuery();
        sq.select("dependent_id");
        // The trailing false is the function's boolean argument; getDependentRecordsWithSelf
        // passes true and is otherwise identical.
        sq.fromFunction("SPROC_DEPENDENT_RECORDS", recordId, false);
        // Timed with 500 ms and 1 s thresholds handed to the logging helper.
        return TimeMeter.measureAndLog(() ->
                        jdbcTemplate.queryForList(sq.getSql(),
                                sq.getParamMap(),
                                UUID.class),
                log, () -> "Load dependent records of %s".formatted(recordId), Duration.ofMillis(500), Duration.ofSeconds(1));
    }

    public @NonNull List<UUID> getDependentRecordsWithSelf(@NonNull UUID recordId) {
        final var sq = qf.newSelectQuery();
        sq.select("dependent_id");
        sq.fromFunction("SPROC_DEPENDENT_RECORDS", recordId, true);
        return TimeMeter.measureAndLog(() ->
                        jdbcTemplate.queryForList(sq.getSql(),
                                sq.getParamMap(),
                                UUID.class),
                log, () -> "Load dependent records of %s".formatted(recordId), Duration.ofMillis(500), Duration.ofSeconds(1));
    }

    public void invalidate(@NonNull List<@NonNull UUID> recordIds) {
        // The full ID list is logged only at trace level; otherwise only the count is logged at
        // debug.
        if (log.isEnabledForLevel(Level.TRACE)) {
            log.trace("Invalidating {} records: {}", recordIds.size(), recordIds);
        } else {
            log.debug("Invalidating {} records", recordIds.size());
        }
        TimeMeter.measureAndLog(() -> {
            ListUtil.chunks(recordIds, BATCH_SIZE).forEach(this::doInvalidate);
        }, log, () -> "Invalidation of records", Duration.ofMillis(500), Duration.ofSeconds(3));
    }

    private void doInvalidate(List<UUID> recordIds) {
        invalidateRecords(recordIds);
        invalidateRecordFields(recordIds);
    }

    private void invalidateRecords(List<UUID> recordIds) {
        final var uq = qf.newUpdateQuery();
        uq.update("record");
        uq.set().add("fields_fully_cached", false);
        // Only rows still flagged true are updated, so re-invalidating an already invalid record
        // changes nothing.
        uq.where().in("id", recordIds)
                .and().eq("fields_fully_cached", true);
        jdbcTemplate.update(uq.getSql(),
                uq.getParamMap());
    }

    private void invalidateRecordFields(List<UUID> recordIds) {
        final var uq = qf.newUpdateQuery();
        uq.update("record_field");
        // Marks the cache invalid and nulls every cached value column together with
        // origin_record_id and problem.
        uq.set().add("cache_valid", false)
                .add("origin_record_id", null)
                .add("text_value", null)
                .add("large_text_value", null)
                .add("numeric_value", null)
                .add("date_value", null)
                .add("datetime_value", null)
                .add("daterange_value", null)
                .add("datetimerange_value", null)
                .add("boolean_value", null)
                .add("problem", null);
        // Limited to valid-cache rows that have both a text_value and a target_record_id; other
        // fields of these records keep their cached values.
        uq.where().in("record_id", recordIds)
                .and().eq("cache_valid", true)
                .and().isNotNull("text_value")
                .and().isNotNull("target_record_id");
        jdbcTemplate.update(uq.getSql(),
                uq.getParamMap());
    }
}
