/*
 * Finds records that link to the same target records as a given record through the kat1_7 table,
 * and returns them ranked by how many of those targets they share. getAllByRecord runs inside the
 * instance's locker and opens a read-only transaction. Inside it, the context department is
 * expanded to its family and a single grouped SQL query is built through QueryFactory and run. The
 * full records for the returned ids are then loaded. The class maps its own result rows into
 * RecordIdQuantity pairs of a record id and a shared-target count.
 */
package cz.sollania.portaro.record;

import cz.sollania.portaro.commons.concurrent.GlobalLocker;
import cz.sollania.portaro.commons.concurrent.SemaphoreLocker;
import cz.sollania.portaro.commons.object.AllValuesProvider;
import cz.sollania.portaro.commons.object.Range;
import cz.sollania.portaro.commons.object.repo.AllByIdsLoadable;
import cz.sollania.portaro.commons.util.ListUtil;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.hierarchy.HierarchyLoadScope;
import cz.sollania.portaro.hierarchy.HierarchyLoader;
import cz.sollania.portaro.record.fond.Fond;
import cz.sollania.portaro.sql.generator.QueryFactory;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;
import java.util.Objects;
import java.util.UUID;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;
import lombok.val;

import org.springframework.jdbc.core.RowMapper;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcOperations;
import org.springframework.transaction.support.TransactionTemplate;

import static cz.sollania.portaro.commons.db.QueryUtils.AS;
import static cz.sollania.portaro.commons.db.QueryUtils.COLSEQ;
import static cz.sollania.portaro.commons.db.QueryUtils.COUNT;
import static cz.sollania.portaro.commons.db.QueryUtils.DISTINCT;
import static cz.sollania.portaro.commons.db.QueryUtils.TC;
import static cz.sollania.portaro.commons.db.QueryUtils.withoutIndexString;
import static cz.sollania.portaro.commons.util.ListUtil.getListOfIds;
import static cz.sollania.portaro.database.DbUtils.uuidNotNull;

/**
 * Finds records that share linked target records (via kat1_7) with a given record and ranks them
 * by how many of those linked records they share. It also acts as its own RowMapper for the result rows.
 */
@Slf4j
@RequiredArgsConstructor
public class SpringDbSimilarRecordsLoader implements SimilarRecordsLoader, RowMapper<SpringDbSimilarRecordsLoader.RecordIdQuantity> {

    /**
     * Column alias for the shared-target count; the query selects it and sorts by it, and mapRow
     * reads it back by this name.
     */
    public static final String OCCURRENCES_COUNT_ALIAS = "pocet_vyskytu";

    /**
     * Constructed with 1 and used by every call on this instance, so each getAllByRecord call goes
     * through this one lock.
     */
    @NonNull
    private final GlobalLocker locker = new SemaphoreLocker(1);

    @NonNull
    private final NamedParameterJdbcOperations notAutoCommittingJdbcTemplate;

    @NonNull
    private final QueryFactory queryFactory;

    @NonNull
    private final TransactionTemplate readonlyTransactionTemplate;

    /**
     * Record ids that must never appear in the result; the filter is added only when the list has
     * elements.
     */
    @NonNull
    private final List<UUID> forbiddenRecordIds;

    /**
     * Supplies the fonds that a link of the given record (k1.cis_fond) must belong to for it to
     * count.
     */
    @NonNull
    private final AllValuesProvider<Fond> linkedRecordAllowedFondsProvider;

    @NonNull
    private final AllByIdsLoadable<Record, UUID> recordLoader;

    @NonNull
    private final HierarchyLoader<Department> contextHierarchyLoader;

    @Override
    public List<Record> getAllByRecord(Record record, Department ctx, int maxCount) {
        // The transaction template may return null, and requireNonNull turns that into an
        // exception rather than an empty result. The ids are handed to recordLoader in the query's
        // descending count order.
        return locker.lock(() -> {
            val sameAuthoritiesRecords = Objects.requireNonNull(readonlyTransactionTemplate.execute(
                    status -> loadRecordIdQuantitiesInTransaction(record, ctx, maxCount)
            ));
            return recordLoader.getAllByIds(ListUtil.convert(sameAuthoritiesRecords, RecordIdQuantity::recordId));
        });
    }

    private List<RecordIdQuantity> loadRecordIdQuantitiesInTransaction(Record record, Department ctx, int maxCount) {
        // Similar records are searched across the whole department family of ctx, not only ctx
        // itself.
        List<Department> departments = contextHierarchyLoader.getAllByScope(ctx, HierarchyLoadScope.FAMILY);
        return getDocumentsWithSameAuthorities(record.getId(), departments, maxCount, false, false);
    }

    /**
     * Both include flags are passed as false from this class, so holdings with a discard or
     * deletion event are filtered out.
     */
    private List<RecordIdQuantity> getDocumentsWithSameAuthorities(UUID recordId, List<Department> departments, int maxPocet, boolean includeExcluded, boolean includeDeleted) {

        // A zero limit returns an empty list without building or running any SQL.
        if (maxPocet == 0)
            return List.of();

        val sq = queryFactory.newSelectQuery();

        sq.select(
                TC("record_holding", "record_id"),
                AS(COUNT(DISTINCT(TC("k2", "target_record_id"))), OCCURRENCES_COUNT_ALIAS)
        );

        // k1 holds the given record's own links, and k2 holds every link, from any record, to the
        // same target.
        sq.from(AS("kat1_7", "k1"));

        sq.joins().addLeft(AS("kat1_7", "k2"), COLSEQ(TC("k1", "target_record_id"), TC("k2", "target_record_id")));
        // Joining holdings on k2's source turns each link into the holding that owns it, so the
        // holding filters below apply to the candidate records.
        sq.joins().add("record_holding", COLSEQ(TC("record_holding", "record_id"), TC("k2", "source_record_id")));

        if (ListUtil.hasLength(forbiddenRecordIds)) {
            sq.where().and().notIn(TC("record_holding", "record_id"), forbiddenRecordIds);
        }

        if (!includeExcluded)
            sq.where().and().isNull(withoutIndexString(TC("record_holding", "discardion_event_id")));
        if (!includeDeleted)
            sq.where().and().isNull(withoutIndexString(TC("record_holding", "deletion_event_id")));

        // With no departments, the method returns an empty list rather than running the query with
        // an empty IN list.
        if (departments.isEmpty()) {
            return List.of();
        }

        sq.where().and().in(TC("record_holding", "department_id"), ListUtil.getListOfIds(departments));

        // Limits k1 to the given record's links in allowed fonds, and drops k2 rows from the
        // record itself so that it never lists itself. Example: the record links to X and Y;
        // record B links to both and C only to X, so B counts 2 and C counts 1.
        sq.where().and()
                .in(TC("k1", "cis_fond"), getListOfIds(linkedRecordAllowedFondsProvider.getAll()))
                .and().eq(TC("k1", "source_record_id"), recordId)
                .and().notEq(TC("k2", "source_record_id"), recordId);

        // Each result row is a record and the number of linked records it shares with the given
        // record, however many holdings or fields join them. For example, sharing two targets gives
        // a count of 2.
        sq.groupBy(TC("record_holding", "record_id"));
        sq.orderBy()
                .addDesc(OCCURRENCES_COUNT_ALIAS);
        // Keeps at most maxPocet rows, with the highest counts first.
        sq.setRange(Range.forFirstPage(maxPocet));

        return this.notAutoCommittingJdbcTemplate.query(sq.getSql(), sq.getParamMap(), this);
    }

    @Override
    public SpringDbSimilarRecordsLoader.RecordIdQuantity mapRow(@NonNull ResultSet rs, int rowNum) throws SQLException {
        val recordId = uuidNotNull(rs, "record_id");
        val occurrencesCount = rs.getInt(OCCURRENCES_COUNT_ALIAS);
        return new RecordIdQuantity(recordId, occurrencesCount);
    }

    public record RecordIdQuantity(@NonNull UUID recordId, @NonNull Integer quantity) {
    }

}
