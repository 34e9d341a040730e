/*
 * Purges opac_log_sessions rows flagged je_bot that were created more than one hour before the
 * run, together with the opac_log_akce rows that reference them. Both delete statements run one
 * after the other inside a single adhocQueryer update callback.
 */
package cz.sollania.portaro.util.database;

import cz.sollania.portaro.database.AdhocQueryer;
import cz.sollania.portaro.database.QueryFactoryDatabaseScriptCaller;
import cz.sollania.portaro.logging.Logged;
import cz.sollania.portaro.sql.generator.DeleteQuery;
import cz.sollania.portaro.sql.generator.Query;
import cz.sollania.portaro.sql.generator.QueryFactory;

import java.time.Duration;
import java.time.Instant;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

@Slf4j
@RequiredArgsConstructor
public class DeleteWebCrawlersRunner implements Runnable {

    private final @NonNull AdhocQueryer<Object> adhocQueryer;

    @Logged
    @Override
    public void run() {
        adhocQueryer.update(void.class, (jdbc, queryFactory) -> {
            // One cutoff instant is computed and shared, so both statements select the same
            // sessions. For example, a run at 10:00 targets sessions created before 09:00.
            Instant olderThanOneHour = Instant.now().minus(Duration.ofHours(1));
            // Action rows go first because their delete finds the sessions through a subquery on
            // opac_log_sessions. Deleting the sessions first would leave those actions unmatched.
            new QueryFactoryDatabaseScriptCaller(jdbc, getActionDeleteQuery(olderThanOneHour, queryFactory)).call();
            new QueryFactoryDatabaseScriptCaller(jdbc, getSessionDeleteQuery(olderThanOneHour, queryFactory)).call();
        });
    }

    private Query getActionDeleteQuery(Instant olderThan, QueryFactory queryFactory) {
        DeleteQuery q = queryFactory.newDeleteQuery();
        q.delete("opac_log_akce");
        q.where().in("fk_opac_log_sessions", sq -> {
            sq.select("id_session");
            sq.from("opac_log_sessions");
            sq.where().lt("cas_vytvoreni", olderThan).and().eq("je_bot", true);
        });
        return q;
    }

    private Query getSessionDeleteQuery(Instant olderThan, QueryFactory queryFactory) {
        DeleteQuery q = queryFactory.newDeleteQuery();
        q.delete("opac_log_sessions");
        q.where().lt("cas_vytvoreni", olderThan).and().eq("je_bot", true);
        return q;
    }

}
