/*
 * Counts record shows in the opac_rating table. Each show event queues a task on the executor; the
 * task waits ten seconds, then reads the record's counter. If no row exists it inserts one with
 * counter 1; otherwise it writes counter + 1. Either way it stamps the current date. Any failure
 * inside the task is logged and never reaches the caller.
 */
package cz.sollania.portaro.record.view.show;

import cz.sollania.portaro.commons.object.repo.ItemNotFoundException;
import cz.sollania.portaro.database.JdbcTemplateUtils;
import cz.sollania.portaro.record.Record;
import cz.sollania.portaro.sql.generator.InsertQuery;
import cz.sollania.portaro.sql.generator.QueryFactory;
import cz.sollania.portaro.sql.generator.SelectQuery;
import cz.sollania.portaro.sql.generator.UpdateQuery;

import java.time.Duration;
import java.util.Date;
import java.util.UUID;
import java.util.concurrent.ExecutorService;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.dao.EmptyResultDataAccessException;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcOperations;

@RequiredArgsConstructor
@Slf4j
public class SpringDbRecordShowCountSaver implements RecordShowListener {

	@NonNull
	private final NamedParameterJdbcOperations jdbcTemplate;
	@NonNull
	private final QueryFactory queryFactory;
	@NonNull
	private final ExecutorService executorService;

	@Override
	public void recordShowed(Record record) {
		// The returned Future is discarded, so the try/catch inside the task is the only place its
		// errors surface.
		executorService.submit(() -> {
			try {
				// Each pending show holds an executor thread for ten seconds before the database
				// is touched.
				Thread.currentThread().sleep(Duration.ofSeconds(10));
				runUpdate(record.getId());
			} catch (Exception ex) {
				log.error("Error while record show count increment (record {})", record.getId(), ex);
			}
		});
	}

	/**
	 * Synchronized so that, within this saver instance, one task's read and write finish before
	 * another begins and concurrent shows cannot read the same counter.
	 */
	private synchronized void runUpdate(UUID recordId) {
		SelectQuery sq = queryFactory.newSelectQuery();
		sq.select("counter");
		sq.from("opac_rating");
		sq.where().eq("record_id", recordId);

		int counter;
		try {
			counter = JdbcTemplateUtils.intResult(jdbcTemplate, sq);
		} catch (ItemNotFoundException | EmptyResultDataAccessException e) {
			// -1 marks "no row yet" for the branch below.
			counter = -1;
		}

		// Example: with no row, a row with counter 1 is inserted; with a stored counter of 4, the
		// row is updated to 5.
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
			uq.set().add("counter", counter + 1);
			uq.set().add("datum", new Date());
			uq.where().eq("record_id", recordId);
			jdbcTemplate.update(uq.getSql(), uq.getParamMap());
		}
	}

}
