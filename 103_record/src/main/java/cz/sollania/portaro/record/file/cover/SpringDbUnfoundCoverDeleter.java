/*
 * Removes rows from the unfound covers table, which lets the affected records be selected again by
 * SpringDbCoversToSearchLoader. All three interface methods go through delete, where a null date
 * or a null reason drops that condition. deleteAll passes neither, deleteOlderThan passes only the
 * date, and deleteConnectionProblemedOlderThan passes the date and the reason "connectionProblem".
 */
package cz.sollania.portaro.record.file.cover;

import cz.sollania.portaro.sql.generator.DeleteQuery;
import cz.sollania.portaro.sql.generator.QueryFactory;

import java.beans.ConstructorProperties;
import java.util.Date;

import lombok.AllArgsConstructor;
import lombok.NonNull;

import org.springframework.jdbc.core.namedparam.NamedParameterJdbcOperations;

@AllArgsConstructor(onConstructor = @__(@ConstructorProperties({"jdbcTemplate", "queryFactory"})))
public class SpringDbUnfoundCoverDeleter implements UnfoundCoverDeleter {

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

    public void delete(Date maxDate, String reason) {
        DeleteQuery dq = queryFactory.newDeleteQuery();
        dq.delete(SpringDbCoversToSearchLoader.UnfoundCovers.OPAC_NENALEZENE_OBALKY);
        if (maxDate != null) {
            // The comparison is strictly less than, so rows whose search time equals maxDate are
            // kept.
            dq.where().and().lt(SpringDbCoversToSearchLoader.UnfoundCovers.CAS_HLEDANI, maxDate);
        }
        if (reason != null) {
            dq.where().and().eq(SpringDbCoversToSearchLoader.UnfoundCovers.DUVOD, reason);
        }
        // When neither condition was added, every row of the table is deleted.
        jdbcTemplate.update(dq.getSql(), dq.getParamMap());
    }
}
