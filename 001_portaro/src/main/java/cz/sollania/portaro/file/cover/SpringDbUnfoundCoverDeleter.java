/*
 * Removes rows from the opac_nenalezene_obalky table of unfound covers, optionally filtered by
 * search time and failure reason. All three interface methods call delete, which drops each filter
 * whose argument is null.
 */
package cz.sollania.portaro.file.cover;

import cz.sollania.portaro.sql.generator.DeleteQuery;
import cz.sollania.portaro.sql.generator.QueryFactory;

import java.util.Date;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.jdbc.core.namedparam.NamedParameterJdbcOperations;

import static cz.sollania.portaro.file.cover.SpringDbCoversToSearchLoader.UnfoundCovers.CAS_HLEDANI;
import static cz.sollania.portaro.file.cover.SpringDbCoversToSearchLoader.UnfoundCovers.DUVOD;
import static cz.sollania.portaro.file.cover.SpringDbCoversToSearchLoader.UnfoundCovers.OPAC_NENALEZENE_OBALKY;

@RequiredArgsConstructor
public class SpringDbUnfoundCoverDeleter implements UnfoundCoverDeleter {

    //services
    @NonNull
    private final NamedParameterJdbcOperations jdbcTemplate;
    @NonNull
    private final QueryFactory queryFactory;


    @Override
    public void deleteAll() {
        deleteOlderThan(null);
    }

    @Override
    public void deleteOlderThan(Date maxDate) {
        delete(maxDate, null);
    }

    @Override
    public void deleteConnectionProblemedOlderThan(Date maxDate) {
        delete(maxDate, "connectionProblem");
    }

    /**
     * Conditions are joined with AND. With both arguments null, no WHERE condition is added and
     * every row is deleted. With a maxDate and the reason "connectionProblem", only
     * connection-problem rows whose cas_hledani is earlier than maxDate are removed.
     */
    public void delete(Date maxDate, String reason) {
        DeleteQuery deleteQuery = queryFactory.newDeleteQuery();
        deleteQuery.delete(OPAC_NENALEZENE_OBALKY);
        if (maxDate != null) {
            // This less-than check on cas_hledani removes only rows searched before maxDate.
            deleteQuery.where().and().lt(CAS_HLEDANI, maxDate);
        }
        if (reason != null) {
            deleteQuery.where().and().eq(DUVOD, reason);
        }
        jdbcTemplate.update(deleteQuery.getSql(), deleteQuery.getParamMap());
    }

}
