/*
 * Counts how often each search query is made, storing rows in opac_hledane_vyrazy keyed by a
 * normalized vyraz_flat. save drops any query containing one of EXCLUDED_STRINGS and hands the
 * rest to the inner LoopSaver. LoopSaver queues queries and, when no drain is flagged running,
 * submits a task to executorService that sleeps 10 seconds and then empties the queue. For each
 * queued query a count of 0 leads to an insert with pocet 1; otherwise it leads to an update to
 * the stored count plus one.
 */
package cz.sollania.portaro.search.keywords;

import cz.sollania.portaro.commons.object.repo.ItemNotFoundException;
import cz.sollania.portaro.commons.util.StringUtil;
import cz.sollania.portaro.database.DbUtils;
import cz.sollania.portaro.sql.generator.InsertQuery;
import cz.sollania.portaro.sql.generator.QueryFactory;
import cz.sollania.portaro.sql.generator.SelectQuery;
import cz.sollania.portaro.sql.generator.UpdateQuery;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.dao.EmptyResultDataAccessException;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcOperations;

import static cz.sollania.portaro.commons.util.StringUtil.flatString;
import static cz.sollania.portaro.commons.util.StringUtil.limitCharsAndTrimWithoutEllipsis;

@Slf4j
@RequiredArgsConstructor
public class SpringDbSearchedKeywordsSaver implements SearchedKeywordsSaver {

	/**
	 * These entries are matched against the upper-cased query padded with one space on each side.
	 * For example "cats and dogs" becomes " CATS AND DOGS ", which contains " AND ", so it is not
	 * saved, while "candy" is.
	 */
	private static final String[] EXCLUDED_STRINGS = new String[] {
		":",
		"*",
		"(",
		")",
		"[",
		"]",
		"^",
		" AND ",
		" OR ",
		" NOT ",
		"PALL",
	};
	
	@NonNull
	private final NamedParameterJdbcOperations jdbcTemplate;
	
	@NonNull
	private final QueryFactory queryFactory;
	
	@NonNull
	private final ExecutorService executorService;
	
	@NonNull
	private final SpringDbSearchedKeywordsSaver.LoopSaver loopSaver = new LoopSaver();
	
	/**
	 * A missing row yields 0, and the drain treats 0 as the signal to insert instead of update.
	 */
	public int getQuerySearchCount(String searchedQuery) {
		SelectQuery sq = queryFactory.newSelectQuery();
		sq.select("pocet");
		sq.from("opac_hledane_vyrazy");
		sq.where().and().eq("vyraz_flat", getFlattedAndUpperedAndLimited(searchedQuery));
		
		try {
			return DbUtils.toInt(jdbcTemplate.queryForObject(sq.getSql(), sq.getParamMap(), Integer.class));
		} catch (ItemNotFoundException | EmptyResultDataAccessException e) {
			return 0;
		}
	}
	
	/**
	 * count is the value read just before, so reading 4 writes 5; the read and the write are
	 * separate statements.
	 */
	public void update(String searchedQuery, int count) {
		UpdateQuery uq = queryFactory.newUpdateQuery();
		uq.update("opac_hledane_vyrazy");
		uq.set().add("pocet", count + 1);
		uq.where().and().eq("vyraz_flat", getFlattedAndUpperedAndLimited(searchedQuery));
		
		jdbcTemplate.update(uq.getSql(), uq.getParamMap());
	}
	
	/**
	 * vyraz keeps the text as typed, vyraz_flat holds the normalized form used for lookups, and
	 * pocet starts at 1.
	 */
	public void insert(String searchedQuery) {
		InsertQuery iq = queryFactory.newInsertQuery();
		iq.insert("opac_hledane_vyrazy");
		iq.values().add("vyraz", searchedQuery);
		iq.values().add("vyraz_flat", getFlattedAndUpperedAndLimited(searchedQuery));
		iq.values().add("pocet", 1);
		
		jdbcTemplate.update(iq.getSql(), iq.getParamMap());
	}
	
	private static String getFlattedAndUpperedAndLimited(String text) {
		return limitCharsAndTrimWithoutEllipsis(flatString(text).toUpperCase(), 512, true);
	}

	@Override
	public void save(final String searchedQuery) {
		String q = " " + searchedQuery.toUpperCase() + " "; // the operators as words, also at the start and end
		for (String excludedString : EXCLUDED_STRINGS) {
			if (q.contains(excludedString)) {
				return;
			}	
		}
		loopSaver.save(searchedQuery);
	}
	
	/**
	 * Collects searched queries and stores them in a background task started after a short delay.
	 */
	@RequiredArgsConstructor
	private class LoopSaver implements Runnable, SearchedKeywordsSaver {
		
		@NonNull
		private final List<String> searchedQueriesQueue = new ArrayList<>();
		
		/**
		 * While set, further saves only add to the queue and reuse the pending drain instead of
		 * submitting another task.
		 */
		private volatile boolean running;

		@Override
		public void save(String hledanyVyraz) {
			synchronized (searchedQueriesQueue) {
				searchedQueriesQueue.add(hledanyVyraz);
			}
			
			if (!running) {
				executorService.submit(() -> {
					try {
						// The delay lets queries arriving within 10 seconds be stored by one
						// drain; when interrupted, the error is logged and the drain still runs.
						Thread.sleep(Duration.ofSeconds(10));
					} catch (InterruptedException ex) {
						log.error("Interruption while searched keyword saving", ex);
					}
					run();
				});
				running = true;
			}
		}

		@Override
		public void run() {
			// Each query is removed under the queue lock, and a failure on one is logged without
			// stopping the others.
			while (!searchedQueriesQueue.isEmpty()) {
				String query = null;
				try {
					synchronized (searchedQueriesQueue) {
						query = searchedQueriesQueue.remove(0);
					}
	
					// Blank queries are dropped here without any database access.
					if (StringUtil.hasTrimmedLength(query)) {
						int pocet = getQuerySearchCount(query);
						if (pocet == 0) {
							insert(query);					
						} else {
							update(query, pocet);
						}
					}
				} catch (Exception ex) {
					log.error("Ukladani hledaneho vyrazu (query={})", query, ex);
				}
			}			
			// Clearing the flag makes the next save submit a new drain task.
			running = false;
		}
	}
}
