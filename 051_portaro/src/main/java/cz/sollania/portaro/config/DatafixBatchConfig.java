/*
 * Registers two recurring database maintenance jobs. A db-scheduler task runs the web-crawler
 * cleanup once a day, with a fixed delay between runs. A Spring @Scheduled method calls the katX_1
 * to record_field migration procedure every five seconds. Both jobs get their workers from bean
 * methods built on the injected update-database properties and column time-zone provider.
 */
package cz.sollania.portaro.config;

import com.github.kagkarlsson.scheduler.task.Task;
import com.github.kagkarlsson.scheduler.task.helper.Tasks;
import com.github.kagkarlsson.scheduler.task.schedule.Schedules;

import cz.sollania.portaro.commons.contextual.ContextIgnoringContextualProvider;
import cz.sollania.portaro.commons.object.Provider;
import cz.sollania.portaro.database.AdhocQueryer;
import cz.sollania.portaro.databaseproperties.DatabaseProperties;
import cz.sollania.portaro.sql.generator.DbSpecificsFactory;
import cz.sollania.portaro.util.database.DeleteWebCrawlersRunner;
import cz.sollania.portaro.util.database.Katx1RecordFieldMigrationDbProcCaller;

import java.beans.ConstructorProperties;
import java.time.Duration;
import java.time.ZoneId;
import java.util.concurrent.TimeUnit;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.scheduling.annotation.Scheduled;

@Configuration
@Slf4j
@RequiredArgsConstructor(onConstructor_ = @ConstructorProperties({"dbUpdateDatabaseProperties", "databaseColumnsTimeZoneProvider", "dbSpecificsFactory"}))
public class DatafixBatchConfig {

    @NonNull
    private final DatabaseProperties dbUpdateDatabaseProperties;

    @NonNull
    private final Provider<@NonNull ZoneId> databaseColumnsTimeZoneProvider;

    @NonNull
    private final DbSpecificsFactory dbSpecificsFactory;

    @Bean
    public Task<Void> deleteWebCrawlersTask() {
        return Tasks.recurring("delete-web-crawlers-task",
                Schedules.fixedDelay(Duration.ofDays(1)))
                .execute((taskInstance, executionContext) -> {
                    // Calling the bean method inside this @Configuration class returns the
                    // singleton runner bean, so every daily run reuses the same runner instead of
                    // building a new query helper.
                    deleteWebCrawlersRunner().run();
                });
    }

    @Bean
    public Runnable deleteWebCrawlersRunner() {
        // The fixed update-database properties are wrapped in ContextIgnoringContextualProvider so
        // the helper receives them through the contextual provider type its factory method takes.
        return new DeleteWebCrawlersRunner(AdhocQueryer.createAlwaysEnabled(
                databaseColumnsTimeZoneProvider, ContextIgnoringContextualProvider.of(dbUpdateDatabaseProperties), dbSpecificsFactory));
    }

    // The first call comes five seconds after startup, and each later call starts five seconds
    // after the previous one finishes, so calls of this method do not overlap.
    @Scheduled(initialDelay = 5, fixedDelay = 5, timeUnit = TimeUnit.SECONDS)
    public void doAdhocDatafixes() {
        try {
            this.migrator().run();
        } catch (Exception e) {
            log.error("Exception while katX_1 -> record_field migration", e);
        }
    }

    @Bean
    public Katx1RecordFieldMigrationDbProcCaller migrator() {
        return new Katx1RecordFieldMigrationDbProcCaller(dbUpdateDatabaseProperties, databaseColumnsTimeZoneProvider);
    }
}
