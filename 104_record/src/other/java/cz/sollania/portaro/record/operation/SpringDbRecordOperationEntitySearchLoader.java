/*
 * Builds the SQL search over table record_operation and maps each row to a RecordOperationEntity.
 * The base loader calls select for the column list and fillQuery for the FROM, WHERE and ORDER BY
 * parts, then reads the rows with the extractor this class returns. Filters come from a
 * MapBackedParams map: record ids, operation types, fonds, initiating user, department and a
 * creation-date window. The fond list is loaded from the shared provider on each query, so the
 * fond filter tracks its current contents.
 */
package cz.sollania.portaro.record.operation;

import cz.sollania.portaro.commons.object.AllValuesProvider;
import cz.sollania.portaro.commons.object.Range;
import cz.sollania.portaro.commons.util.ListUtil;
import cz.sollania.portaro.commons.util.ObjectUtil;
import cz.sollania.portaro.record.RecordConstants.SearchParams;
import cz.sollania.portaro.record.fond.Fond;
import cz.sollania.portaro.search.AbstractSpringDbSearchLoader;
import cz.sollania.portaro.search.CoreSearchParams;
import cz.sollania.portaro.search.MapBackedParams;
import cz.sollania.portaro.search.sorting.Sorting;
import cz.sollania.portaro.sql.generator.QueryFactory;
import cz.sollania.portaro.sql.generator.SelectQuery;
import cz.sollania.portaro.user.BasicUser;

import java.util.List;

import lombok.NonNull;

import org.springframework.jdbc.core.ResultSetExtractor;
import org.springframework.jdbc.core.RowMapperResultSetExtractor;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcOperations;

public class SpringDbRecordOperationEntitySearchLoader extends AbstractSpringDbSearchLoader<MapBackedParams, RecordOperationEntity> {

    @NonNull private final AllValuesProvider<Fond> fondLoader;

    @NonNull private final RowMapperResultSetExtractor<RecordOperationEntity> resultSetExtractor;

    public SpringDbRecordOperationEntitySearchLoader(@NonNull NamedParameterJdbcOperations jdbcTemplate, @NonNull QueryFactory queryFactory, @NonNull AllValuesProvider<Fond> fondLoader) {
        super(jdbcTemplate, queryFactory);
        this.fondLoader = fondLoader;
        // Built once and reused for every query, because its row mapper does not depend on the
        // search parameters.
        this.resultSetExtractor = new RowMapperResultSetExtractor<>(new RecordOperationEntityRowMapper());
    }

    @Override
    protected void select(SelectQuery sq, MapBackedParams p, Range range) {
        sq.select(
                "id",
                "record_id",
                "event_id",
                "fk_uziv",
                "type_id",
                "fond_id",
                "department_id",
                "creation_date"
        );
    }

    @Override
    protected boolean fillQuery(boolean count, SelectQuery sq, MapBackedParams p) {
        sq.from("record_operation");

        // A parameter that is present but empty by hasLength makes fillQuery return false rather
        // than emit an IN over an empty list. The operation-type and department filters below
        // follow the same rule.
        if (p.has(SearchParams.RECORD)) {
            if (! p.hasLength(SearchParams.RECORD)) return false;
            sq.where().and().in("record_id", p.get(SearchParams.RECORD));
        }
        if (p.has(SearchParams.OPERATION_TYPE)) {
            if (! p.hasLength(SearchParams.OPERATION_TYPE)) return false;
            sq.where().and().in("type_id", ListUtil.getListOfIds(p.get(SearchParams.OPERATION_TYPE)));
        }

        // Narrows all known fonds by the FOND and OPERATED_KIND parameters. An empty result
        // returns false. A result equal to the full list adds no fond_id condition, since it would
        // exclude nothing.
        List<Fond> fonds = Fond.filterFondsByParams(fondLoader.getAll(), p, SearchParams.FOND, SearchParams.OPERATED_KIND);
        if (fonds.isEmpty()) {
            return false;
        } else if (! fonds.equals(fondLoader.getAll())) {
            sq.where().and().in("fond_id", ListUtil.getListOfIds(fonds));
        }

        if (p.has(CoreSearchParams.INITIATOR)) {
            // Only the user's id reaches the query, so any BasicUser with the right id gives the
            // same filter.
            sq.where().and().eq("fk_uziv", p.<BasicUser>get(CoreSearchParams.INITIATOR).getId());
        }
        if (p.has(CoreSearchParams.DEPARTMENT)) {
            if (! p.hasLength(CoreSearchParams.DEPARTMENT)) return false;
            sq.where().and().in("department_id", ListUtil.getListOfIds(p.get(CoreSearchParams.DEPARTMENT)));
        }
        if (p.has(CoreSearchParams.FROM_DATE)) {
            sq.where().and().gtEq("creation_date", p.get(CoreSearchParams.FROM_DATE));
        }
        if (p.has(CoreSearchParams.TO_DATE)) {
            sq.where().and().ltEq("creation_date", p.get(CoreSearchParams.TO_DATE));
        }

        // Count queries skip ordering, which would not change the count. Sorting defaults to
        // operation date, and any other sort field throws UnsupportedOperationException, so the
        // caller sees the failure instead of a silently unsorted list.
        if (! count) {
            Sorting sorting = ObjectUtil.firstNotNull(p.get(CoreSearchParams.SORTING), Sorting.ofDefaultMessage(SearchParams.OPERATION_DATE.getName(), true));
            if (! sorting.getField().equals(SearchParams.OPERATION_DATE.getName())) throw new UnsupportedOperationException("Sorting by %s is not supported yet".formatted(sorting.getField()));
            String column = "creation_date";
            if (sorting.isAsc()) sq.orderBy().addAsc(column);
            else                 sq.orderBy().addDesc(column);
        }

        return true;
    }

    @Override
    protected ResultSetExtractor<List<RecordOperationEntity>> createResultSetExtractor(SelectQuery sq, MapBackedParams p) {
        return resultSetExtractor;
    }

}
