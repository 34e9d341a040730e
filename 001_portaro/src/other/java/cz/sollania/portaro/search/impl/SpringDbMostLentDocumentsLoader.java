/*
 * Lists record ids ordered by how many loan rows in vypuc2 they have within the FROM_DATE to
 * TO_DATE window. The rows are joined to record and narrowed by the optional exclusion, fond,
 * department, draft and deleted params. They are grouped and counted per record id, sorted by that
 * count and paged by the requested range. The total count is not queried and is always the
 * configured maxTotalElements.
 */
package cz.sollania.portaro.search.impl;

import cz.sollania.portaro.commons.object.Range;
import cz.sollania.portaro.commons.util.ListUtil;
import cz.sollania.portaro.database.SelectedColumnRowMapper;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.department.DepartmentAccessor;
import cz.sollania.portaro.record.RecordConstants;
import cz.sollania.portaro.search.CoreSearchParams;
import cz.sollania.portaro.search.MapBackedParams;
import cz.sollania.portaro.search.PageSearchLoader;
import cz.sollania.portaro.sql.generator.QueryFactory;
import cz.sollania.portaro.sql.generator.SelectQuery;

import java.util.Collection;
import java.util.List;
import java.util.UUID;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.jdbc.core.namedparam.NamedParameterJdbcOperations;

import static cz.sollania.portaro.commons.database.QueryUtils.AS;
import static cz.sollania.portaro.commons.database.QueryUtils.COLSEQ;
import static cz.sollania.portaro.commons.database.QueryUtils.COUNT;
import static cz.sollania.portaro.commons.database.QueryUtils.TC;

@RequiredArgsConstructor
public class SpringDbMostLentDocumentsLoader implements PageSearchLoader<MapBackedParams, UUID> {

    @NonNull
    private final NamedParameterJdbcOperations jdbcTemplate;
    @NonNull
    private final QueryFactory queryFactory;
    private final int maxTotalElements;
    @NonNull
    private final DepartmentAccessor departmentAccessor;

    @Override
    public List<UUID> getPage(MapBackedParams params, Range range) {
        // The alias must match between the select list and the order-by below, which sorts by this
        // count.
        final String countAlias = "pocet";
        SelectQuery sq = queryFactory.newSelectQuery();
        sq.select(TC("vypuc2", "record_id"), AS(COUNT(TC("vypuc2", "record_id")), countAlias));
        sq.from("vypuc2");
        sq.joins().add("record", COLSEQ(TC("vypuc2", "record_id"), TC("record", "id")));
        sq.where()
                .and().eq(TC("vypuc2", "cis_reze"), 0)
                .and().gtEq(TC("vypuc2", "dat_prol"), params.get(CoreSearchParams.FROM_DATE))
                .and().ltEq(TC("vypuc2", "dat_prol"), params.get(CoreSearchParams.TO_DATE))
        ;

        // Each forbidden filter is applied only when its param is present and non-empty.
        if (params.hasLength(RecordConstants.SearchParams.FORBIDDEN_EXEMPLAR)) {
            sq.where().and().notIn(TC("vypuc2", "fk_ex"), params.get(RecordConstants.SearchParams.FORBIDDEN_EXEMPLAR));
        }

        if (params.hasLength(RecordConstants.SearchParams.FORBIDDEN_RECORD)) {
            sq.where().and().notIn(TC("record", "id"), params.get(RecordConstants.SearchParams.FORBIDDEN_RECORD));
        }

        if (params.hasLength(RecordConstants.SearchParams.FORBIDDEN_RECORD_STATUS)) {
            // Record statuses are objects here, so they are reduced to their ids before the NOT
            // IN.
            sq.where()
                    .and()
                    .notIn(
                            TC("record", "record_status_id"),
                            ListUtil.getListOfIds(
                                    (Collection) params.get(RecordConstants.SearchParams.FORBIDDEN_RECORD_STATUS)
                            )
                    );
        }

        // Drafts and deleted records are excluded unless their include flag is present and true; a
        // present false behaves like an absent flag.
        if (!params.has(CoreSearchParams.INCLUDE_DRAFT) || !((Boolean) params.get(CoreSearchParams.INCLUDE_DRAFT))) {
            sq.where()
                    .and().isNotNull(TC("record", "activation_event_id"))
            ;
        }
        if (!params.has(CoreSearchParams.INCLUDE_DELETED) || !((Boolean) params.get(CoreSearchParams.INCLUDE_DELETED))) {
            sq.where()
                    .and().isNull(TC("record", "deletion_event_id"))
            ;
        }

        // A fond param that is present but empty means no fond may match, so an empty page is
        // returned without querying.
        if (params.has(RecordConstants.SearchParams.FOND)) {
            if (!params.hasLength(RecordConstants.SearchParams.FOND)) {
                return List.of();
            }
            sq.where()
                    .and().in(TC("record", "fk_fond"), ListUtil.getListOfIds((Collection) params.get(RecordConstants.SearchParams.FOND)));
        }

        // coversAllDepartments is checked before emptiness, so the filter is skipped when it
        // reports full coverage; otherwise an empty list returns no rows and a non-empty one
        // filters by the loan's department column.
        if (params.has(CoreSearchParams.DEPARTMENT) && !departmentAccessor.coversAllDepartments((Collection<Department>) params.get(CoreSearchParams.DEPARTMENT))) {
            if (!params.hasLength(CoreSearchParams.DEPARTMENT)) {
                return List.of();
            }
            sq.where().and().in(TC("vypuc2", "fk_pujc"), ListUtil.getListOfIds((Collection<Department>) params.get(CoreSearchParams.DEPARTMENT)));
        }

        sq.groupBy(TC("vypuc2", "record_id"));
        // Ties in the count are ordered by record id, so page boundaries stay stable between
        // calls.
        sq.orderBy().addDesc(countAlias, TC("vypuc2", "record_id"));

        sq.setRange(range);
        return jdbcTemplate.query(sq.getSql(), sq.getParamMap(), new SelectedColumnRowMapper<>(UUID.class, "record_id"));
    }

    @Override
    public int getTotalElements(MapBackedParams params) {
        // Ignores params, so the reported total can differ from the number of rows the query would
        // return.
        return maxTotalElements;
    }
}
