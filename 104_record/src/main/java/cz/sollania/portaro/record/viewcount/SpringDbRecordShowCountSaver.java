/*
 * Counts record views in the opac_rating table. Each show event becomes a task on the executor.
 * After ten seconds, the task reads the record's counter, then either inserts a row with counter 1
 * or writes back the counter plus one, stamping datum with the current time. The read and the
 * write share one synchronized method, so tasks running in this instance cannot interleave them.
 */
package cz.sollania.portaro.record.viewcount;

import cz.sollania.portaro.commons.object.repo.ItemNotFoundException;
import cz.sollania.portaro.database.DbUtils;
import cz.sollania.portaro.record.document.RichDocument;
import cz.sollania.portaro.record.view.DocumentShowListener;
import cz.sollania.portaro.sql.generator.InsertQuery;
import cz.sollania.portaro.sql.generator.QueryFactory;
import cz.sollania.portaro.sql.generator.SelectQuery;
import cz.sollania.portaro.sql.generator.UpdateQuery;

import java.beans.ConstructorProperties;
import java.time.Duration;
import java.util.Date;
import java.util.UUID;
import java.util.concurrent.ExecutorService;

import lombok.AllArgsConstructor;
import lombok.NonNull;
import lombok.extern.slf4j.Slf4j;

import org.springframework.dao.EmptyResultDataAccessException;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcOperations;

@Slf4j
@AllArgsConstructor(onConstructor = @__({@ConstructorProperties({"jdbcTemplate", "queryFactory", "executorService"})}))
public class SpringDbRecordShowCountSaver implements DocumentShowListener {

    @NonNull
    private final NamedParameterJdbcOperations jdbcTemplate;
    @NonNull
    private final QueryFactory queryFactory;

    @NonNull
    private final ExecutorService executorService;

    @Override
    public void documentShowed(RichDocument d) {
        // Returns at once, and any exception from the task, including interruption of the sleep,
        // is only logged.
        executorService.submit(() -> {
            try {
                Thread.sleep(Duration.ofSeconds(10).toMillis());
                runUpdate(d.getId());
            } catch (Exception ex) {
                log.error("Error while record show count increment (record {})", d.getId(), ex);
            }
        });
    }

    private synchronized void runUpdate(UUID recordId) {
        SelectQuery sq = queryFactory.newSelectQuery();
        sq.select("counter");
        sq.from("opac_rating");
        sq.where().eq("record_id", recordId);

        // -1 marks a record without any counter row yet
        int counter;
        try {
            // Either exception means the record has no row yet, and both map to the -1 marker.
            counter = DbUtils.intResult(jdbcTemplate, sq);
        } catch (ItemNotFoundException | EmptyResultDataAccessException e) {
            counter = -1;
        }
        if (counter == -1) {
            InsertQuery iq = queryFactory.newInsertQuery();
            iq.insert("opac_rating");
            iq.values().add("record_id", recordId);
            iq.values().add("counter", 1);
            iq.values().add("datum", new Date());

            jdbcTemplate.update(iq.getSql(), iq.getParamMap());
        } else {
            UpdateQuery uq = queryFactory.newUpdateQuery();
            uq.update("opac_rating");
            // The new value comes from the count read above, so a stored 4 is written back as 5.
            uq.set().add("counter", counter + 1);
            uq.set().add("datum", new Date());
            uq.where().eq("record_id", recordId);

            jdbcTemplate.update(uq.getSql(), uq.getParamMap());
        }
    }
}
