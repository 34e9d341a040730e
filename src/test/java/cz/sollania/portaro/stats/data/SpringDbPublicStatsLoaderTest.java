/*
 * Runs SpringDbPublicStatsLoader on a fresh in-memory H2 database for each test and checks its
 * enter and login counts over one year at three granularities. createTable makes the sessions
 * table and inserts five sessions, one of them a bot. entersAndLogins sets the period and
 * granularity, calls getEntersAndLoginsCounts and turns each count into "name enters/logins". The
 * expected counts show that a session with a user id also counts as a login and that the bot
 * session is not counted.
 */
package cz.sollania.portaro.stats.data;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.lang.reflect.Proxy;
import java.time.Instant;
import java.util.List;
import java.util.UUID;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcTemplate;
import org.springframework.jdbc.datasource.SingleConnectionDataSource;

import cz.sollania.portaro.commons.localization.NativeText;
import cz.sollania.portaro.commons.object.TimeGranularity;
import cz.sollania.portaro.database.DbSpecifics;
import cz.sollania.portaro.search.CoreSearchParams;
import cz.sollania.portaro.search.MapBackedParams;
import cz.sollania.portaro.sql.generator.QueryFactory;
import cz.sollania.portaro.stats.StatsConstants;

/**
 * The enters and logins of the public statistics run their generated SQL on a database (H2 in
 * PostgreSQL mode here): sessions of people (not bots) are counted per day, month or year of the
 * period, the signed-in ones as logins.
 */
class SpringDbPublicStatsLoaderTest {

    private NamedParameterJdbcTemplate jdbc;
    private SpringDbPublicStatsLoader loader;

    @BeforeEach
    void createTable() {
        // The random database name keeps each test's data apart, and the true argument keeps the
        // single connection open, so the in-memory database lives across statements; the URL
        // options make H2 behave like PostgreSQL and lower-case names.
        jdbc = new NamedParameterJdbcTemplate(new SingleConnectionDataSource(
                "jdbc:h2:mem:" + UUID.randomUUID() + ";MODE=PostgreSQL;DATABASE_TO_LOWER=TRUE", true));
        jdbc.getJdbcOperations().execute("CREATE TABLE opac_log_sessions (id_session VARCHAR(40), cas_vytvoreni TIMESTAMP WITH TIME ZONE, je_bot BOOLEAN, fk_uziv INT, fk_pujc INT)");
        // The query factory gets a dynamic DbSpecifics proxy whose every method returns null.
        QueryFactory queryFactory = new QueryFactory((DbSpecifics) Proxy.newProxyInstance(
                DbSpecifics.class.getClassLoader(), new Class<?>[] {DbSpecifics.class}, (proxy, method, args) -> null));
        // Both id lookups return null for any id.
        loader = new SpringDbPublicStatsLoader(jdbc, queryFactory, id -> null, id -> null);
        // Of the human sessions, two fall on one day, one of them with user 7; one falls on the
        // next day, and one in the following month with user 8; the last session, on the first
        // day, is a bot.
        session("2026-03-05T10:00:00Z", false, 7);
        session("2026-03-05T11:00:00Z", false, null);
        session("2026-03-06T09:00:00Z", false, null);
        session("2026-04-01T09:00:00Z", false, 8);
        session("2026-03-05T12:00:00Z", true, null);
    }

    private void session(String created, boolean bot, Integer user) {
        // The last column, fk_pujc, is always 1, and the timestamp is stored from a UTC instant.
        jdbc.getJdbcOperations().update("INSERT INTO opac_log_sessions VALUES (?, ?, ?, ?, 1)",
                UUID.randomUUID().toString(), java.sql.Timestamp.from(Instant.parse(created)), bot, user);
    }

    private List<String> entersAndLogins(TimeGranularity granularity) {
        MapBackedParams params = MapBackedParams.build(p -> {
            p.set(CoreSearchParams.FROM_DATE, Instant.parse("2026-01-01T00:00:00Z"));
            p.set(CoreSearchParams.TO_DATE, Instant.parse("2027-01-01T00:00:00Z"));
            p.set(StatsConstants.SearchParams.TIME_GRANULARITY, granularity);
        });
        // The first part of each value is the enter count and the second the login count, and the
        // name is the native text label of the period.
        return loader.getEntersAndLoginsCounts(params).getCounts().stream()
                .map(count -> ((NativeText) count.name()).value() + " " + count.value().getFirst() + "/" + count.value().getSecond())
                .toList();
    }

    @Test
    void sessionsOfPeopleAreCountedPerDayMonthAndYear() {
        // The first day has two human sessions, one of them with a user, and the bot is left out;
        // months sum to 3/1 and 1/1, and the year to 4/2.
        assertEquals(List.of("5.3. 2/1", "6.3. 1/0", "1.4. 1/1"), entersAndLogins(TimeGranularity.DAY));
        assertEquals(List.of("3.2026 3/1", "4.2026 1/1"), entersAndLogins(TimeGranularity.MONTH));
        assertEquals(List.of("2026 4/2"), entersAndLogins(TimeGranularity.YEAR));
    }
}
