/*
 * Loads, page by page, the ids of records touched by record operations within an OAI harvest
 * window, each with the time of its latest operation. loadFirst builds first-page paging from the
 * department's page size and hands off to loadNext. loadNext resolves the export set and the
 * department, then builds a grouped query over record_operation. It narrows that query through
 * appendWhere and runs it with keyset paging on record_id. When a filter can match nothing,
 * appendWhere returns false, and loadNext returns an empty chunk without querying; getFonds
 * supplies the fond filter and the nested row mapper builds each result.
 */
package cz.sollania.portaro.oai.provider.impl;

import cz.sollania.portaro.batch.ChunkLoader;
import cz.sollania.portaro.batch.db.SingleKeysetPagingResultSetExtractor;
import cz.sollania.portaro.commons.contextual.ContextualProvider;
import cz.sollania.portaro.commons.object.repo.ByIdLoadable;
import cz.sollania.portaro.commons.util.ListUtil;
import cz.sollania.portaro.commons.util.NumberUtil;
import cz.sollania.portaro.commons.util.ObjectUtil;
import cz.sollania.portaro.database.DbUtils;
import cz.sollania.portaro.database.SelectedColumnRowMapper;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.oai.provider.impl.record.UpdatedRecordId;
import cz.sollania.portaro.record.export.ExportedDepartmentSearchHelper;
import cz.sollania.portaro.record.export.RecordExport;
import cz.sollania.portaro.record.fond.Fond;
import cz.sollania.portaro.search.Chunk;
import cz.sollania.portaro.search.SingleKeysetPaging;
import cz.sollania.portaro.sorting.Sorting;
import cz.sollania.portaro.sql.generator.QueryFactory;
import cz.sollania.portaro.sql.generator.SelectQuery;

import jakarta.validation.constraints.NotEmpty;

import java.beans.ConstructorProperties;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.time.Instant;
import java.util.List;
import java.util.UUID;

import lombok.AllArgsConstructor;
import lombok.NonNull;
import lombok.extern.slf4j.Slf4j;

import org.springframework.jdbc.core.RowMapper;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcOperations;
import org.springframework.lang.Nullable;

import static cz.sollania.portaro.commons.db.QueryUtils.AS;
import static cz.sollania.portaro.commons.db.QueryUtils.MAX;
import static cz.sollania.portaro.commons.db.QueryUtils.TC;
import static cz.sollania.portaro.commons.db.QueryUtils.withoutIndex;
import static cz.sollania.portaro.commons.util.ListUtil.hasLength;
import static cz.sollania.portaro.commons.util.TimeMeter.measureAndLog;
import static cz.sollania.portaro.exemplar.ExemplarType.BINDING;
import static cz.sollania.portaro.exemplar.ExemplarType.EXEMPLAR;
import static java.time.Duration.ofSeconds;

/**
 * Lombok's all-args constructor skips the two initialized final fields, so the eight names listed
 * here match the eight injected fields in their declaration order.
 */
@Slf4j
@AllArgsConstructor(onConstructor_ = @ConstructorProperties({
        "jdbcTemplate", "queryFactory", "recordExportByOaiSetIdLoader", "departmentLoader",
        "exportedDepartmentSearchHelper", "allowedFondsContextualProvider", "exportableExemplarStatusesProvider",
        "pageSizeProvider"}))
public class SpringDbUpdatedRecordIdChunkSearchLoader implements ChunkLoader<UpdatedRecordId, HarvestingParams, SingleKeysetPaging<UUID>> {
    // The nested row mapper reads the literal "cas", so this alias and that column name must stay
    // equal.
    public static final String CAS = "cas";

    // Reads record_id from a row to give the extractor the keyset cursor value for the following
    // page.
    @NonNull
    private final SelectedColumnRowMapper<UUID> cursorLastValueRowMapper = new SelectedColumnRowMapper<>(UUID.class, "record_id");
    @NonNull
    private final UpdatedRecordIdRowMapper rowMapper = new UpdatedRecordIdRowMapper();
    @NonNull
    private final NamedParameterJdbcOperations jdbcTemplate;
    @NonNull
    private final QueryFactory queryFactory;
    @NonNull
    private final ByIdLoadable<RecordExport, String> recordExportByOaiSetIdLoader;
    @NonNull
    private final ByIdLoadable<Department, Integer> departmentLoader;
    @NonNull
    private final ExportedDepartmentSearchHelper exportedDepartmentSearchHelper;
    @NonNull
    private final ContextualProvider<Department, List<Fond>> allowedFondsContextualProvider;
    // These statuses go straight into an IN filter on exemplar rows, hence the non-empty
    // requirement.
    @NonNull
    private final ContextualProvider<Department, @NotEmpty @NonNull List<Integer>> exportableExemplarStatusesProvider;
    // The same per-department value sets the first page size, the query's keyset range and the
    // extractor's page size.
    @NonNull
    private final ContextualProvider<Department, @NonNull Integer> pageSizeProvider;

    @Override
    public Chunk<UpdatedRecordId, SingleKeysetPaging<UUID>> loadFirst(@NonNull HarvestingParams params) {
        // The department is loaded here only to size the first page; loadNext loads it again from
        // the same params.
        return loadNext(params, SingleKeysetPaging.forFirstPage(pageSizeProvider.getOn(departmentLoader.getById(params.getDepartment()))));
    }

    @Override
    public Chunk<UpdatedRecordId, SingleKeysetPaging<UUID>> loadNext(@NonNull HarvestingParams params, @NonNull SingleKeysetPaging<UUID> paging) {
        RecordExport recordExport = recordExportByOaiSetIdLoader.getById(params.getSet());
        Department ctx = departmentLoader.getById(params.getDepartment());

        SelectQuery sq = queryFactory.newSelectQuery();
        // Together with the group by on record_id, this yields one row per record dated by its
        // newest operation; operations at 10:00 and 12:00 on one record give a single row dated
        // 12:00.
        sq.selectDistinct(
                TC("record_operation", "record_id"),
                AS(MAX(TC("record_operation", "creation_date")), CAS)
        );
        sq.from("record_operation");
        // Conditions go in before grouping and paging are set; a false result means nothing could
        // match, so the query is dropped unrun.
        boolean valid = appendWhere(sq, params.getFromDate(), params.getToDate(), recordExport, ctx);
        if (!valid) {
            return Chunk.ofNothing();
        }
        sq.groupBy(TC("record_operation", "record_id"));
        // Pages are keyed on record_id ascending after the previous page's last id, so results
        // come in id order rather than date order.
        sq.setKeysetRangeLookingBeyondHorizon(pageSizeProvider.getOn(ctx), TC("record_operation", "record_id"), paging.lastValue(), Sorting.ofAsc());

        return measureAndLog(
                () -> jdbcTemplate.query(sq.getSql(), sq.getParamMap(), new SingleKeysetPagingResultSetExtractor<>(
                        NumberUtil.zeroIfNull(paging.lastValueNumber()), cursorLastValueRowMapper, rowMapper, pageSizeProvider.getOn(ctx), true
        )),
                log, () -> "Fetch OAI document ids by params %s".formatted(params), ofSeconds(2), ofSeconds(5)
        );
    }

    // Adds AND conditions to sq and returns false when the set allows no operation types, no fonds
    // remain or no departments are exported; conditions added before a false return stay on sq, so
    // the caller must discard it.
    public boolean appendWhere(@NonNull SelectQuery sq, @Nullable Instant fromDate, @Nullable Instant toDate, @NonNull RecordExport recordExport, @NonNull Department ctx) {
        if (fromDate != null) {
            // Both date bounds are inclusive, the upper one to its whole second (a day ends at
            // 23:59:59); a null bound leaves that side of the window open.
            sq.where().and().gtEq(TC("record_operation", "creation_date"), fromDate);
        }
        if (toDate != null) {
            // Upper bound 23:59:59 becomes "less than 00:00:00 of the next day", which also keeps
            // 23:59:59.5.
            sq.where().and().lt(TC("record_operation", "creation_date"), toDate.plusSeconds(1));
        }
        // A null type list means no type filter, while an empty list means no operation can
        // qualify.
        if (recordExport.getRecordOperationTypes() != null) {
            if (recordExport.getRecordOperationTypes().isEmpty()) {
                return false;
            }
            sq.where().and().in(TC("record_operation", "type_id"), ListUtil.getListOfIds(recordExport.getRecordOperationTypes()));
        }
        List<Fond> fonds = getFonds(recordExport, ctx);
        if (fonds.isEmpty()) {
            return false;
        }
        sq.where().and().in(TC("record_operation", "fond_id"), ListUtil.getListOfIds(fonds));
        // Forbidden ids are excluded only when the list has elements.
        if (hasLength(recordExport.getForbiddenRecordIds())) {
            sq.where().and().notIn(TC("record_operation", "record_id"), recordExport.getForbiddenRecordIds());
        }
        // The set's raw SQL clause is appended as-is alongside the other conditions.
        if (recordExport.getSqlClause() != null) {
            sq.where().and().addStringCondition(recordExport.getSqlClause());
        }

        List<Department> departments = exportedDepartmentSearchHelper.getDepartments(ctx, recordExport);
        if (departments.isEmpty()) {
            return false;
        }

        // With nonexemplared records allowed, a holding in an exported department is enough.
        // Otherwise the record needs a kat1_5 row that has an exportable status, a typ_cisla of
        // exemplar or binding, an fk_pujc among those departments and a null fk_ubytek.
        if (recordExport.getWithNonexemplared()) {
            sq.joinOrExists(queryFactory, "record_operation", "record_id",
                    "record_holding", "record_id", "exported_record_holdings", (where, alias) ->
                    where.and().in(alias.col("department_id"), ListUtil.getListOfIds(departments)));
        } else {
            sq.joinOrExists(queryFactory, "record_operation", "record_id",
                    "kat1_5", "record_id", "exported_record_exemplars", (where, alias) ->
                    where.and().in(alias.col("fk_status"), exportableExemplarStatusesProvider.getOn(ctx))
                            .and().in(alias.col("typ_cisla"), ListUtil.getListOfIds(List.of(EXEMPLAR, BINDING)))
                            .and().in(alias.col("fk_pujc"), ListUtil.getListOfIds(departments))
                            .and().isNull(withoutIndex(alias.col("fk_ubytek").getSql())));
        }
        return true;
    }

    // Starts from the set's own fonds, or the department's allowed fonds when the set has none.
    // Each content flag left false then removes that kind of fond: authority, document,
    // nonperiodical or periodical.
    private List<Fond> getFonds(@NonNull RecordExport set, @NonNull Department ctx) {
        List<Fond> fonds = ObjectUtil.firstNotNull(set::getFonds, () -> allowedFondsContextualProvider.getOn(ctx));
        if (!set.getWithAuthorities()) {
            fonds = ListUtil.filter(fonds, fond -> !fond.isOfAuthority());
        }
        if (!set.getWithDocuments()) {
            fonds = ListUtil.filter(fonds, fond -> !fond.isOfDocument());
        }
        if (!set.getWithNonperio()) {
            fonds = Fond.filterPeriodical(fonds);
        }
        if (!set.getWithPerio()) {
            fonds = Fond.filterNonperiodical(fonds);
        }
        return fonds;
    }

    // Maps the two selected columns; the column names must match the record_id and cas names used
    // in loadNext's select.
    private static class UpdatedRecordIdRowMapper implements RowMapper<UpdatedRecordId> {
        @Override
        public UpdatedRecordId mapRow(@NonNull ResultSet rs, int rowNum) throws SQLException {
            UUID id = DbUtils.uuidNotNull(rs, "record_id");
            Instant date = DbUtils.instantNotNull(rs, "cas");
            return UpdatedRecordId.ofKnownUpdateDate(id, date);
        }
    }
}
