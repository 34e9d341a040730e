/*
 * Records how often each search phrase is used, in the opac_hledane_vyrazy table. save rejects
 * phrases containing query syntax or boolean operators and hands the rest to LoopSaver. LoopSaver
 * queues them and, when no task is pending, submits one that sleeps ten seconds and then drains
 * the queue. For each phrase the task reads the stored count by its normalised key, then inserts
 * the phrase with count 1 or writes count + 1. The running flag keeps a second task from being
 * submitted while one is waiting or draining.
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

@Slf4j
@RequiredArgsConstructor
public class SpringDbSearchedKeywordsSaver implements SearchedKeywordsSaver {

    /**
     * Matched as substrings of the upper-cased phrase; AND and OR carry spaces so that words
     * merely containing those letters are still saved.
     */
    private static final String[] EXCLUDED_STRINGS = new String[] { ":", "*", "(", ")", "[", "]", "^", " AND ", " OR ", "NOT", "PALL" };

    private final @NonNull NamedParameterJdbcOperations jdbcTemplate;
    private final @NonNull QueryFactory queryFactory;

    private final @NonNull ExecutorService executorService;

    private final @NonNull SpringDbSearchedKeywordsSaver.LoopSaver loopSaver = new LoopSaver();

    /**
     * Vrati pocet uložených vyhledání pro daný retězec dotazu
     *
     * @param searchedQuery retezec vyhledaneho dotazu
     * @return cislo vyhledani
     */
    public int getQuerySearchCount(String searchedQuery) {
        SelectQuery sq = queryFactory.newSelectQuery();
        sq.select("pocet");
        sq.from("opac_hledane_vyrazy");
        sq.where().and().eq("vyraz_flat", getFlattedAndUpperedAndLimited(searchedQuery));
        try {
            // A missing row ends up as 0, which run reads as "insert a new phrase".
            return DbUtils.toInt(jdbcTemplate.queryForObject(sq.getSql(), sq.getParamMap(), Integer.class));
        } catch (ItemNotFoundException | EmptyResultDataAccessException ex) {
            return 0;
        }
    }

    /**
     * Zvyši o jedničku počet vyhledání pro daný řetězec
     *
     * @param searchedQuery retezec vyhledaneho dotazu
     * @param count         aktualni cislo vyhledani
     */
    public void update(String searchedQuery, int count) {
        UpdateQuery uq = queryFactory.newUpdateQuery();
        uq.update("opac_hledane_vyrazy");
        // Stores count + 1 as a literal value, so the caller must pass the count it just read;
        // e.g. read 4, store 5.
        uq.set().add("pocet", count + 1);
        uq.where().and().eq("vyraz_flat", getFlattedAndUpperedAndLimited(searchedQuery));
        jdbcTemplate.update(uq.getSql(), uq.getParamMap());
    }

    /**
     * Do tabulky opac_hledane_vyrazy zapise novy hledany vyraz
     *
     * @param searchedQuery hledany vyraz
     */
    public void insert(String searchedQuery) {
        InsertQuery iq = queryFactory.newInsertQuery();
        iq.insert("opac_hledane_vyrazy");
        // vyraz keeps the phrase as typed, which the loader returns; vyraz_flat is the normalised
        // lookup key.
        iq.values().add("vyraz", searchedQuery);
        iq.values().add("vyraz_flat", getFlattedAndUpperedAndLimited(searchedQuery));
        iq.values().add("pocet", 1);
        jdbcTemplate.update(iq.getSql(), iq.getParamMap());
    }

    private static String getFlattedAndUpperedAndLimited(String s) {
        // Flattens, upper-cases and cuts to 512 chars, the same form used for lookups in the
        // loader.
        return StringUtil.limitChars(StringUtil.flatString(s).toUpperCase(), 512, true);
    }

    @Override
    public void save(final String searchedQuery) {
        // Upper-casing is only for the exclusion check; the phrase is queued unchanged.
        String q = searchedQuery.toUpperCase();
        for (String excludedString : EXCLUDED_STRINGS) {
            // dotazy se specialnimi znaky nebo booleovskymi operatory se neukladaji
            if (q.contains(excludedString)) {
                return;
            }
        }

        loopSaver.save(searchedQuery);
    }

    @RequiredArgsConstructor
    private class LoopSaver implements Runnable, SearchedKeywordsSaver {

        private final @NonNull List<String> searchedQueriesQueue = new ArrayList<>();
        /**
         * True from the moment a drain task is submitted until that task empties the queue.
         */
        private volatile boolean running;

        @Override
        public void save(String hledanyVyraz) {
            this.searchedQueriesQueue.add(hledanyVyraz);
            if (!running) {
                // The ten-second delay lets phrases that arrive in the meantime be handled by the
                // same drain. An interrupt is logged and draining still runs.
                executorService.submit(() -> {
                    try {
                        Thread.sleep(Duration.ofSeconds(10).toMillis());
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
            // Runs until the queue is empty, then clears running so the next save schedules a new
            // task.
            while (!searchedQueriesQueue.isEmpty()) {
                String query = null;
                try {
                    synchronized (searchedQueriesQueue) {
                        // Takes the oldest phrase first while holding the queue's lock.
                        query = searchedQueriesQueue.remove(0);
                    }

                    // Blank phrases are dropped without touching the database.
                    if (StringUtil.hasTrimmedLength(query)) {
                        int pocet = getQuerySearchCount(query);
                        if (pocet == 0) {
                            insert(query);
                        } else {
                            update(query, pocet);
                        }
                    }
                } catch (Exception ex) {
                    // kvuli chybe ulozeni se bude radsi ukladat dal
                    log.error("Ukladani hledaneho vyrazu (query={})", query, ex);
                }
            }
            running = false;
        }
    }

}
