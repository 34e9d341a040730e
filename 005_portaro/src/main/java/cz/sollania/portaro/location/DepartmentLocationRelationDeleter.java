/*
 * Removes department-location links from def_pujc_lok, either all links of one department or all
 * links of one location. Both entry points go through one private delete that filters on a single
 * column.
 */
package cz.sollania.portaro.location;

import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.sql.generator.DeleteQuery;
import cz.sollania.portaro.sql.generator.QueryFactory;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.jdbc.core.namedparam.NamedParameterJdbcOperations;

/**
 * Deletes rows of def_pujc_lok, the links between departments (fk_pujc) and locations
 * (fk_lokace).
 */
@RequiredArgsConstructor
public class DepartmentLocationRelationDeleter {

    public static final String TABLE = "def_pujc_lok";
    public static final String FK_PUJC = "fk_pujc";
    public static final String FK_LOKACE = "fk_lokace";

    @NonNull private final QueryFactory queryFactory;
    @NonNull private final NamedParameterJdbcOperations jdbcTemplate;
    /**
     * Invoked at the start of every delete, before the statement is built and executed.
     */
    @NonNull private final Runnable saveTransactionAuthenticator;

    public void deleteByDepartment(@NonNull Department department) {
        delete(FK_PUJC, department.getId());
    }

    public void deleteByLocation(@NonNull Location location) {
        delete(FK_LOKACE, location.getId());
    }

    /**
     * The authenticator runs first, so the delete is executed only if it returns normally. The
     * value is bound as a query parameter, and a value with no matching rows changes nothing.
     */
    private void delete(String column, Object value) {
        saveTransactionAuthenticator.run();
        DeleteQuery dq = queryFactory.newDeleteQuery();
        dq.delete(TABLE);
        dq.where().eq(column, value);
        jdbcTemplate.update(dq.getSql(), dq.getParamMap());
    }
}
