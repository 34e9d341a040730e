/*
 * Runs caller-supplied JDBC work against a database chosen per context and keeps no per-call state
 * between calls. Every public select or update goes through run, which checks the context, looks
 * up its connection settings, builds a query factory for them, opens a pool and hands the work a
 * NamedParameterJdbcTemplate on it. Instances hold only their four collaborators, so one instance
 * can serve many contexts.
 */
package cz.sollania.portaro.database;

import com.zaxxer.hikari.HikariDataSource;
import cz.sollania.portaro.commons.contextual.ContextualProvider;
import cz.sollania.portaro.commons.object.Provider;
import cz.sollania.portaro.databaseproperties.DataSourceFactory;
import cz.sollania.portaro.databaseproperties.DatabaseConnectionSettings;
import cz.sollania.portaro.sql.generator.DbSpecificsFactory;
import cz.sollania.portaro.sql.generator.QueryFactory;
import cz.sollania.portaro.sql.generator.SelectQuery;

import java.time.ZoneId;
import java.util.function.BiConsumer;
import java.util.function.BiFunction;
import java.util.function.Consumer;
import java.util.function.Function;

import lombok.AccessLevel;
import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.jdbc.core.namedparam.NamedParameterJdbcOperations;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcTemplate;
import org.springframework.jdbc.datasource.DataSourceTransactionManager;
import org.springframework.transaction.support.TransactionTemplate;

/**
 * Runs queries on a database given by the context (e.g. an outside database of a department, or
 * the main database with update credentials). Each call opens its own short-lived pool, checks
 * first that the feature is enabled on the context, and closes the pool afterwards. Updates run in
 * one transaction.
 *
 * @param <CTX> context the connection settings and the enabled check depend on
 */
@RequiredArgsConstructor(access = AccessLevel.PRIVATE)
public class AdhocQueryer<CTX> {

    /**
     * Read anew on each call and passed with the settings to the data source factory.
     */
    @NonNull private final Provider<@NonNull ZoneId> timeZoneIdProvider;
    /**
     * Its return is ignored, so only an exception thrown for the context stops the call.
     */
    @NonNull private final Consumer<CTX> enabledAsserter;
    @NonNull private final ContextualProvider<CTX, ? extends DatabaseConnectionSettings> connectionSettingsProvider;
    @NonNull private final DbSpecificsFactory dbSpecificsFactory;

    public static <CTX> AdhocQueryer<CTX> create(@NonNull Provider<@NonNull ZoneId> timeZoneIdProvider,
                                                 @NonNull Consumer<CTX> enabledAsserter,
                                                 @NonNull ContextualProvider<CTX, ? extends DatabaseConnectionSettings> connectionSettingsProvider,
                                                 @NonNull DbSpecificsFactory dbSpecificsFactory) {
        return new AdhocQueryer<>(timeZoneIdProvider, enabledAsserter, connectionSettingsProvider, dbSpecificsFactory);
    }

    public static <CTX> AdhocQueryer<CTX> createAlwaysEnabled(@NonNull Provider<@NonNull ZoneId> timeZoneIdProvider,
                                                              @NonNull ContextualProvider<CTX, ? extends DatabaseConnectionSettings> connectionSettingsProvider,
                                                              @NonNull DbSpecificsFactory dbSpecificsFactory) {
        // The no-op consumer never throws, so every context passes the check.
        return create(timeZoneIdProvider, _ -> {}, connectionSettingsProvider, dbSpecificsFactory);
    }

    public <R> R select(CTX ctx, @NonNull Function<NamedParameterJdbcOperations, R> query) {
        // Adapts the one-argument query to run's two-argument form by ignoring the query factory.
        return run(ctx, false, (jdbc, _) -> query.apply(jdbc));
    }

    /**
     * The query gets a new select query of the database's dialect to fill.
     */
    public <R> R select(CTX ctx, @NonNull BiFunction<NamedParameterJdbcOperations, SelectQuery, R> query) {
        // A fresh SelectQuery is made on each call, so no query state is shared between calls.
        return run(ctx, false, (jdbc, queryFactory) -> query.apply(jdbc, queryFactory.newSelectQuery()));
    }

    public void update(CTX ctx, @NonNull Consumer<NamedParameterJdbcOperations> update) {
        // Passing true makes run wrap the work in a transaction; the null result only satisfies
        // run's return type.
        run(ctx, true, (jdbc, _) -> {
            update.accept(jdbc);
            return null;
        });
    }

    public void update(CTX ctx, @NonNull BiConsumer<NamedParameterJdbcOperations, QueryFactory> update) {
        run(ctx, true, (jdbc, queryFactory) -> {
            update.accept(jdbc, queryFactory);
            return null;
        });
    }

    /**
     * Whatever the action returns must be fully read before it returns, because the pool and its
     * connection close as soon as run leaves the try block; a lazily read result would find them
     * gone.
     */
    private <R> R run(CTX ctx, boolean inTransaction, BiFunction<NamedParameterJdbcOperations, QueryFactory, R> action) {
        // Runs before any settings are read or any pool is opened, so a rejected context costs no
        // connection.
        enabledAsserter.accept(ctx);
        DatabaseConnectionSettings settings = connectionSettingsProvider.getOn(ctx);
        // Built from the same settings as the pool, so generated queries follow the dialect of the
        // database reached.
        QueryFactory queryFactory = QueryFactory.of(settings, dbSpecificsFactory);
        try (HikariDataSource dataSource = DataSourceFactory.createDbUpdateDataSource(settings, timeZoneIdProvider.get(), cfg -> {
            cfg.setPoolName("portaro-adhoc-pool");
            // A single connection limits each call to one open connection on the target database.
            cfg.setMaximumPoolSize(1);
        })) {
            NamedParameterJdbcTemplate jdbc = new NamedParameterJdbcTemplate(dataSource);
            if (!inTransaction) {
                return action.apply(jdbc, queryFactory);
            }
            // The transaction manager and the template share this data source, so Spring binds one
            // connection to the transaction and the template's statements use it; a runtime
            // exception from the action rolls everything back, a normal return commits.
            return new TransactionTemplate(new DataSourceTransactionManager(dataSource)).execute(_ -> action.apply(jdbc, queryFactory));
        }
    }
}
