/*
 * Loads the def_pujc departments whose id column is not null. It uses the same column list, order
 * and row mapping as SpringDbDepartmentLoader and only adds the filter.
 */
package cz.sollania.portaro.department;

import cz.sollania.portaro.commons.object.AllValuesProvider;
import cz.sollania.portaro.sql.generator.QueryFactory;
import cz.sollania.portaro.sql.generator.SelectQuery;

import java.util.List;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.jdbc.core.namedparam.NamedParameterJdbcOperations;

/**
 * Departments of table def_pujc that have a record id (uuid), for lookups by that id.
 */
@RequiredArgsConstructor
public class SpringDbDepartmentRidLoader implements AllValuesProvider<Department> {

    @NonNull private final NamedParameterJdbcOperations jdbcTemplate;
    @NonNull private final QueryFactory queryFactory;

    @Override
    public List<Department> getAll() {
        SelectQuery sq = queryFactory.newSelectQuery();
        // This select list has to stay the same as the one in SpringDbDepartmentLoader.getAll,
        // because the shared mapRow reads each of these columns by name, including the institution
        // id subquery.
        sq.select(SpringDbDepartmentLoader.ID_PUJC, SpringDbDepartmentLoader.NAZEV, SpringDbDepartmentLoader.PORADI, SpringDbDepartmentLoader.ID,
                SpringDbDepartmentLoader.FK_NADR, SpringDbDepartmentLoader.JE_EXEMP, SpringDbDepartmentLoader.SIGLA, SpringDbDepartmentLoader.JE_ONLINE,
                SpringDbDepartmentLoader.JE_UK, SpringDbDepartmentLoader.ACCOUNT_UNIT_ID, SpringDbDepartmentLoader.CREATION_EVENT_ID,
                SpringDbDepartmentLoader.ACTIVATION_EVENT_ID, SpringDbDepartmentLoader.DELETION_EVENT_ID, SpringDbDepartmentLoader.SYNC_ID,
                SpringDbDepartmentLoader.INSTITUTION_ID_SELECT);
        sq.from(SpringDbDepartmentLoader.TABLE);
        // Rows with a null id are left out, so every returned department has a record id it can be
        // looked up by.
        sq.where().isNotNull(SpringDbDepartmentLoader.ID);
        sq.orderBy().addAsc(SpringDbDepartmentLoader.PORADI).addAsc(SpringDbDepartmentLoader.ID_PUJC);
        return jdbcTemplate.query(sq.getSql(), sq.getParamMap(), (rs, _) -> SpringDbDepartmentLoader.mapRow(rs));
    }
}
