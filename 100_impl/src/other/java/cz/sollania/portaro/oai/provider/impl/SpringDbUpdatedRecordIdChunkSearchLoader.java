/*
 * Pages through the record ids whose record_operation rows match an OAI harvesting request,
 * returning chunks that carry a UUID keyset cursor. loadFirst calls loadNext with a first-page
 * cursor. loadNext resolves the export set and the context department from the params and builds a
 * grouped select of each record id with its latest operation date. appendWhere adds the filters,
 * narrowing fonds and departments through getFonds and getDepartments. When it reports that
 * nothing can match, an empty chunk is returned without querying; otherwise the nested row mapper
 * turns each row into an UpdatedRecordId.
 */
package cz.sollania.portaro.oai.provider.impl;

import cz.sollania.portaro.batch.Chunk;
import cz.sollania.portaro.batch.ChunkLoader;
import cz.sollania.portaro.batch.db.SingleKeysetPagingCursor;
import cz.sollania.portaro.batch.db.SingleKeysetPagingResultSetExtractor;
import cz.sollania.portaro.commons.contextual.ContextualProvider;
import cz.sollania.portaro.commons.object.repo.ByIdLoadable;
import cz.sollania.portaro.commons.util.ListUtil;
import cz.sollania.portaro.commons.util.NumberUtil;
import cz.sollania.portaro.commons.util.ObjectUtil;
import cz.sollania.portaro.database.DbUtils;
import cz.sollania.portaro.database.SelectedColumnRowMapper;
import cz.sollania.portaro.department.ContextHierarchySelection;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.department.DepartmentAccessor;
import cz.sollania.portaro.department.HierarchyContextsByModeLoader;
import cz.sollania.portaro.exemplar.ExemplarType;
import cz.sollania.portaro.oai.provider.impl.record.UpdatedRecordId;
import cz.sollania.portaro.record.export.RecordExport;
import cz.sollania.portaro.record.fond.Fond;
import cz.sollania.portaro.sql.generator.QueryFactory;
import cz.sollania.portaro.sql.generator.SelectQuery;

import jakarta.validation.constraints.NotEmpty;

import java.beans.ConstructorProperties;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.time.Duration;
import java.time.Instant;
import java.util.List;
import java.util.UUID;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.jdbc.core.RowMapper;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcOperations;
import org.springframework.lang.Nullable;

import static cz.sollania.portaro.commons.database.QueryUtils.AS;
import static cz.sollania.portaro.commons.database.QueryUtils.MAX;
import static cz.sollania.portaro.commons.database.QueryUtils.TC;
import static cz.sollania.portaro.commons.database.QueryUtils.withoutIndex;
import static cz.sollania.portaro.commons.util.ListUtil.hasLength;
import static cz.sollania.portaro.commons.util.TimeMeter.logTime;

@Slf4j
@RequiredArgsConstructor(onConstructor = @__({@ConstructorProperties({"jdbcTemplate", "queryFactory", "recordExportByOaiSetIdLoader", "departmentLoader", "hierarchyContextsByModeLoader", "departmentAccessor", "allowedFondsContextualProvider", "exportableExemplarStatusesProvider", "pageSizeProvider"})}))
public class SpringDbUpdatedRecordIdChunkSearchLoader implements ChunkLoader<UpdatedRecordId, HarvestingParams, SingleKeysetPagingCursor<UUID>> {
    
    // Alias of the MAX(creation_date) column; the row mapper reads the date back under this same
    // name, so the two must stay in step.
    public static final String CAS = "cas";
    
    // Reads record_id from each row so the extractor can take the cursor's next last value from
    // the page.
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
    private final HierarchyContextsByModeLoader<Department> hierarchyContextsByModeLoader;
    @NonNull
    private final DepartmentAccessor departmentAccessor;
    @NonNull
    private final ContextualProvider<Department, List<Fond>> allowedFondsContextualProvider;
    @NonNull
    private final ContextualProvider<Department, @NotEmpty @NonNull List<Integer>> exportableExemplarStatusesProvider;
    @NonNull
    private final ContextualProvider<Department, @NonNull Integer> pageSizeProvider;
    
    @Override
    public Chunk<UpdatedRecordId, SingleKeysetPagingCursor<UUID>> loadFirst(@NonNull HarvestingParams params) {
        return loadNext(params, SingleKeysetPagingCursor.forFirstPage());
    }
    
    @Override
    public Chunk<UpdatedRecordId, SingleKeysetPagingCursor<UUID>> loadNext(@NonNull HarvestingParams params,
                                                                           @NonNull SingleKeysetPagingCursor<UUID> cursor) {
        // The OAI set id from the request selects the export configuration that drives every
        // filter in appendWhere.
        RecordExport recordExport = recordExportByOaiSetIdLoader.getById(params.getSet());
        Department ctx = departmentLoader.getById(params.getDepartment());
        
        SelectQuery sq = queryFactory.newSelectQuery();
        // Combined with the group by on record_id, each record appears once with its most recent
        // operation date. A record changed three times inside the window is therefore reported
        // once, with the date of its last change.
        sq.selectDistinct(TC("record_operation", "record_id"), AS(MAX(TC("record_operation", "creation_date")), CAS));
        sq.from("record_operation");
        boolean valid = appendWhere(sq, params.getFromDate(), params.getToDate(), recordExport, ctx);
        // A false result means some required list came out empty, so no row could match and the
        // database is not queried.
        if (!valid) {
            return Chunk.ofNothing();
        }
        sq.groupBy(TC("record_operation", "record_id"));
        // Pages by record_id from the cursor's last value, using the page size configured for the
        // context department. The same size is passed to the extractor below so that the query and
        // the extractor agree on where a page ends.
        sq.setKeysetRangeLookingBeyondHorizon(
                pageSizeProvider.getOn(ctx),
                TC("record_operation", "record_id"),
                cursor.getLastValue()
        );
        // Times the query and logs it with the params, passing two and five seconds as the
        // thresholds for the timing log.
        return logTime(
                () -> jdbcTemplate.query(
                        sq.getSql(),
                        sq.getParamMap(),
                        new SingleKeysetPagingResultSetExtractor<>(
                                NumberUtil.zeroIfNull(cursor.getLastValueNumber()),
                                cursorLastValueRowMapper,
                                rowMapper,
                                pageSizeProvider.getOn(ctx),
                                true
                        )
                ),
                log,
                "Fetch OAI document ids by params %s".formatted(params),
                Duration.ofSeconds(2),
                Duration.ofSeconds(5)
        );
    }
    
    // Adds every filter to sq and returns false as soon as a required list is empty; sq may then
    // be partly built and must be discarded. A null date leaves that side of the window open. Null
    // operation types mean no type filter, while an empty list means nothing is exported.
    public boolean appendWhere(
            @NonNull SelectQuery sq, @Nullable Instant fromDate, @Nullable Instant toDate,
            @NonNull RecordExport recordExport, @NonNull Department ctx
    ) {
        if (fromDate != null) {
            sq.where().and().gtEq(TC("record_operation", "creation_date"), fromDate);
        }
        if (toDate != null) {
            sq.where().and().ltEq(TC("record_operation", "creation_date"), toDate);
        }
        if (recordExport.getRecordOperationTypes() != null) {
            if (recordExport.getRecordOperationTypes().isEmpty()) {
                return false;
            }
            // Only operations of the configured types count as updates.
            sq.where().and().in(TC("record_operation", "type_id"), ListUtil.getListOfIds(recordExport.getRecordOperationTypes()));
        }
        List<Fond> fonds = getFonds(recordExport, ctx);
        if (fonds.isEmpty()) {
            return false;
        }
        sq.where().and().in(TC("record_operation", "fond_id"), ListUtil.getListOfIds(fonds));
        // The exclusion is added only when the forbidden list has elements.
        if (hasLength(recordExport.getForbiddenRecordIds())) {
            sq.where().and().notIn(TC("record_operation", "record_id"), recordExport.getForbiddenRecordIds());
        }
        if (recordExport.getSqlClause() != null) {
            // The export's SQL text is added as a condition exactly as configured.
            sq.where().and().addStringCondition(recordExport.getSqlClause());
        }
        
        List<Department> departments = getDepartments(ctx, recordExport);
        if (departments.isEmpty()) {
            return false;
        }
        if (recordExport.getWithNonexemplared()) {
            // Sets that allow nonexemplared records only require a holding in one of the selected
            // departments.
            sq.joinOrExists(queryFactory, "record_operation", "record_id", "record_holding", "record_id", "record_export_non_exemplared", (where, alias) -> where
                    .and().in(TC(alias, "department_id"), ListUtil.getListOfIds(departments))
            );
        } else {
            // Otherwise the record must have an exemplar or binding in a selected department that
            // has an exportable status and an empty fk_ubytek column.
            List<Integer> exportableExemplarStatusIds = exportableExemplarStatusesProvider.getOn(ctx);
            List<ExemplarType> exemplarTypes = List.of(ExemplarType.EXEMPLAR, ExemplarType.BINDING);
            sq.joinOrExists(queryFactory, "record_operation", "record_id", "kat1_5", "record_id", "record_export_exemplared", (where, alias) -> where
                    .and().in(TC(alias, "fk_status"), exportableExemplarStatusIds)
                    .and().in(TC(alias, "typ_cisla"), ListUtil.getListOfIds(exemplarTypes))
                    .and().in(TC(alias, "fk_pujc"), ListUtil.getListOfIds(departments))
                    .and().isNull(withoutIndex(TC(alias, "fk_ubytek")))
            );
        }
        return true;
    }
    
    // Fonds listed on the set take precedence over the fonds allowed for the context department.
    // Each disabled category then removes fonds cumulatively. With both withPerio and withNonperio
    // false, the first filter keeps only periodicals and the second removes them, leaving an empty
    // list, so appendWhere returns false.
    private List<Fond> getFonds(@NonNull RecordExport set, @NonNull Department ctx) {
        List<Fond> fonds = ObjectUtil.firstNotNull(set::getFonds, () -> allowedFondsContextualProvider.getOn(ctx));
        if (!set.getWithAuthorities()) {
            fonds = ListUtil.filter(fonds, fond -> !fond.isOfAuthority());
        }
        if (!set.getWithDocuments()) {
            fonds = ListUtil.filter(fonds, fond -> !fond.isOfDocument());
        }
        if (!set.getWithNonperio()) {
            fonds = ListUtil.filter(fonds, Fond::isPeriodical);
        }
        if (!set.getWithPerio()) {
            fonds = ListUtil.filter(fonds, fond -> !fond.isPeriodical());
        }
        return fonds;
    }
    
    // Starts from the family of the context department and keeps only online ones. When the set
    // names root departments, the result is intersected with those roots and all their
    // subdepartments, so a root outside the family contributes nothing.
    private List<Department> getDepartments(@NonNull Department ctx, @NonNull RecordExport set) {
        List<Department> departments = hierarchyContextsByModeLoader.getAllByMode(ctx, ContextHierarchySelection.FAMILY);
        departments = ListUtil.filter(departments, Department::isOnline);
        if (set.getRootDepartments() != null) {
            List<Department> specifiedDepartments = departmentAccessor.getAllSubdepartmentsIncludingThese(set.getRootDepartments());
            departments = ListUtil.intersection(departments, specifiedDepartments);
        }
        return departments;
    }
    
    // Builds each result from the record_id and CAS columns of the grouped query; both are read as
    // non-null, so each row carries a known update date.
    private static class UpdatedRecordIdRowMapper implements RowMapper<UpdatedRecordId> {
        
        @Override
        public UpdatedRecordId mapRow(@NonNull ResultSet rs, int rowNum) throws SQLException {
            UUID id = DbUtils.uuidNotNull(rs, "record_id");
            Instant date = DbUtils.instantNotNull(rs, CAS);
            return UpdatedRecordId.ofKnownUpdateDate(id, date);
        }
    }
}
