/*
 * Inserts, updates and deletes shelf map rows with SQL built by the query factory, using the table
 * and column names of SpringDbRegalMapLoader so that reads and writes use the same columns. Each
 * method runs one statement and then calls every injected cache cleaner. If the statement throws,
 * no cache is cleared.
 */
package cz.sollania.portaro.exemplar.regal;

import static cz.sollania.portaro.exemplar.regal.SpringDbRegalMapLoader.ID;
import static cz.sollania.portaro.exemplar.regal.SpringDbRegalMapLoader.INFORMATION;
import static cz.sollania.portaro.exemplar.regal.SpringDbRegalMapLoader.MAP;
import static cz.sollania.portaro.exemplar.regal.SpringDbRegalMapLoader.TABLE;

import cz.sollania.portaro.commons.cache.CacheCleaner;
import cz.sollania.portaro.sql.generator.DeleteQuery;
import cz.sollania.portaro.sql.generator.InsertQuery;
import cz.sollania.portaro.sql.generator.QueryFactory;
import cz.sollania.portaro.sql.generator.UpdateQuery;

import java.util.List;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.jdbc.core.namedparam.NamedParameterJdbcOperations;

/**
 * Writes shelf maps to opac_mapa_regalu; the given caches are cleared after each write.
 */
@RequiredArgsConstructor
public class SpringDbRegalMapSaver implements RegalMapSaver {

    @NonNull private final NamedParameterJdbcOperations jdbcTemplate;
    @NonNull private final QueryFactory queryFactory;
    @NonNull private final List<CacheCleaner> cacheCleaners;

    @Override
    public void save(@NonNull RegalMap regalMap) {
        InsertQuery iq = queryFactory.newInsertQuery();
        iq.insert(TABLE);
        iq.values()
                .add(ID, regalMap.getId())
                .add(INFORMATION, regalMap.getInformation())
                .add(MAP, regalMap.getMap());
        jdbcTemplate.update(iq.getSql(), iq.getParamMap());
        // Clearing comes after the statement returns, so a cache reloaded after this call sees the
        // new row.
        clearCaches();
    }

    @Override
    public void update(@NonNull RegalMap regalMap) {
        UpdateQuery uq = queryFactory.newUpdateQuery();
        uq.update(TABLE);
        // Only the information column is written; the stored map is left unchanged even if the
        // given RegalMap carries a different one.
        uq.set().add(INFORMATION, regalMap.getInformation());
        uq.where().eq(ID, regalMap.getId());
        jdbcTemplate.update(uq.getSql(), uq.getParamMap());
        clearCaches();
    }

    @Override
    public void deleteById(@NonNull String id) {
        DeleteQuery dq = queryFactory.newDeleteQuery();
        dq.delete(TABLE);
        dq.where().eq(ID, id);
        jdbcTemplate.update(dq.getSql(), dq.getParamMap());
        clearCaches();
    }

    private void clearCaches() {
        // Cleaners run in list order; an exception from one stops the ones after it.
        cacheCleaners.forEach(CacheCleaner::clearCache);
    }
}
