/*
 * Calls the stored procedure sproc_rozdel_do_record_field with an argument of 5000 on a dedicated
 * update data source. Each run first checks shouldDoIt, then opens a fresh Hikari pool, counts the
 * rows the procedure returns, and closes the pool on exit through try-with-resources. A count of
 * zero sets surellyFinished, after which this instance skips every later run.
 */
package cz.sollania.portaro.util.database;

import com.zaxxer.hikari.HikariDataSource;

import cz.sollania.portaro.commons.object.Provider;
import cz.sollania.portaro.commons.util.TimeMeter;
import cz.sollania.portaro.databaseproperties.DataSourceFactory;
import cz.sollania.portaro.databaseproperties.DatabaseProperties;

import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.jdbc.core.JdbcTemplate;

import static cz.sollania.portaro.CoreConstants.CZECH_TIME_ZONE_ID;
import static java.time.DayOfWeek.SUNDAY;
import static java.util.Objects.requireNonNull;

@Slf4j
@RequiredArgsConstructor
public class Katx1RecordFieldMigrationDbProcCaller implements Runnable {

    private final @NonNull DatabaseProperties dbUpdateDatabaseProperties;
    private final @NonNull Provider<@NonNull ZoneId> databaseColumnsTimeZoneProvider;

    /**
     * This is instance state only and is not persisted, so a new instance starts the checks again.
     */
    private boolean surellyFinished = false;

    @Override
    public void run() {
        if (!shouldDoIt()) {
            return;
        }

        try (HikariDataSource dataSource = DataSourceFactory.createDbUpdateDataSource(dbUpdateDatabaseProperties, databaseColumnsTimeZoneProvider.get(), cfg -> {
        })) {
            JdbcTemplate jdbcTemplate = new JdbcTemplate(dataSource);
            TimeMeter tm = TimeMeter.start();
            int rowsCount = 5000;
            log.info("Starting sproc_rozdel_do_record_field with {} rows", rowsCount);
            // requireNonNull turns a null count into a NullPointerException. The batch argument is
            // concatenated into the SQL as a literal.
            long processedRecordsCount = requireNonNull(jdbcTemplate.queryForObject(
                    "select count(*) from sproc_rozdel_do_record_field(" + rowsCount + ")", Long.class));
            log.info("Finished sproc_rozdel_do_record_field with {} rows in {}", rowsCount, tm.elapsedTimeString());
            if (processedRecordsCount == 0) {
                log.info("All rows in katX_1 via sproc_rozdel_do_record_field migrated");
                surellyFinished = true;
                return;
            }

            // A nonzero count leaves the flag false, so the next permitted run calls the procedure
            // again.
            log.info("Ending katX_1 -> record_field migration phase");
        }
    }

    /**
     * Migration runs only on firebird, and only on Sundays or at night (Czech time).
     */
    private boolean shouldDoIt() {
        if (surellyFinished) {
            return false;
        }
        if (!dbUpdateDatabaseProperties.getType().equals("firebird")) {
            return false;
        }

        LocalDate today = LocalDate.now(CZECH_TIME_ZONE_ID);
        if (today.getDayOfWeek() == SUNDAY) {
            return true;
        }

        // Both bounds are exclusive: on a weekday 23:30 and 04:59 qualify, while exactly 22:00 and
        // 05:00 do not.
        LocalTime now = LocalTime.now(CZECH_TIME_ZONE_ID);
        return now.isAfter(LocalTime.of(22, 0)) || now.isBefore(LocalTime.of(5, 0));
    }

}
