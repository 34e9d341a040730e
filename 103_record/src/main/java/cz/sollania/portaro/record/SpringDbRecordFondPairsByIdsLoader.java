/*
 * Resolves record UUIDs to RecordIdFondPair values by self-joining the record table as orig and
 * master through master_record_id. When a record points to a master, the result carries both ids
 * and takes its fond and name from the master row; otherwise it uses the record's own. Only one
 * level of such redirection is accepted, and mapRow asserts this for each row. Fonds are looked up
 * through fondLoader per row, and every query runs through readonlyTransactionTemplate.
 */
package cz.sollania.portaro.record;

import cz.sollania.portaro.commons.db.QueryUtils;
import cz.sollania.portaro.commons.object.repo.ByIdLoadable;
import cz.sollania.portaro.commons.object.repo.DataUtils;
import cz.sollania.portaro.commons.object.repo.IdAndOptIdAndIdsLoadable;
import cz.sollania.portaro.commons.object.repo.ItemNotFoundException;
import cz.sollania.portaro.commons.object.repo.MoreThanOneItemFoundException;
import cz.sollania.portaro.logging.ExecutionTimeLogged;
import cz.sollania.portaro.record.fond.Fond;
import cz.sollania.portaro.sql.generator.QueryFactory;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.UUID;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.val;

import org.springframework.jdbc.core.RowMapper;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcOperations;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.transaction.support.TransactionTemplate;
import org.springframework.util.Assert;

import static cz.sollania.portaro.commons.db.QueryUtils.AS;
import static cz.sollania.portaro.commons.db.QueryUtils.COLSEQ;
import static cz.sollania.portaro.commons.db.QueryUtils.TC;
import static cz.sollania.portaro.commons.util.StringUtil.notBlankTrimmedString;
import static cz.sollania.portaro.database.DbUtils.getInteger;
import static cz.sollania.portaro.database.DbUtils.getIntegerNotNull;
import static cz.sollania.portaro.database.DbUtils.uuidNotNull;
import static cz.sollania.portaro.database.DbUtils.uuidOrNull;

@RequiredArgsConstructor
public class SpringDbRecordFondPairsByIdsLoader implements IdAndOptIdAndIdsLoadable<RecordIdFondPair, UUID>, RowMapper<RecordIdFondPair> {

    /**
     * Aliases that let the same record table appear twice in one query.
     */
    public static final String ORIG = "orig";
    public static final String MASTER = "master";

    /**
     * Column aliases keep the orig and master columns distinct in the result set; mapRow reads
     * every value by these names.
     */
    public static final String ORIG_ID = "orig_id";
    public static final String ORIG_FOND_ID = "orig_fond_id";
    public static final String ORIG_NAME = "orig_name";
    public static final String MASTER_ID = "master_id";
    public static final String MASTER_FOND_ID = "master_fond_id";
    public static final String MASTER_NAME = "master_name";
    public static final String MASTER_MASTER_ID = "master_master_id";

    @NonNull
    private final NamedParameterJdbcOperations jdbcTemplate;

    @NonNull
    private final QueryFactory queryFactory;

    @NonNull
    private final ByIdLoadable<Fond, Integer> fondLoader;

    @NonNull
    private final TransactionTemplate readonlyTransactionTemplate;

    @Transactional(readOnly = true)
    @ExecutionTimeLogged
    @Override
    public RecordIdFondPair getById(@NonNull UUID id) throws ItemNotFoundException {
        // Delegates to a DataUtils helper that goes through getAllByIds; a missing id ends in
        // ItemNotFoundException.
        return DataUtils.getByIdUsingAllByIds(this, RecordIdFondPair.class, id);
    }

    @Transactional(readOnly = true)
    @ExecutionTimeLogged
    @Override
    public Optional<RecordIdFondPair> findById(@NonNull UUID id) throws MoreThanOneItemFoundException {
        // Queries directly with a one-element list, bypassing chunking; requireMaxOne throws
        // MoreThanOneItemFoundException if the query yields more than one row.
        return DataUtils.requireMaxOne(getAllByIdsFromDb(List.of(id)), RecordIdFondPair.class, id);
    }

    @Transactional(readOnly = true)
    @ExecutionTimeLogged
    @Override
    public List<RecordIdFondPair> getAllByIds(@NonNull List<UUID> ids) {
        // An empty id list returns an immutable empty list without a query.
        if (ids.isEmpty()) return List.of();

        // Chunks of at most 200 ids with no re-sorting, so the results follow the order the
        // database returns, not the input order.
        return DataUtils.loadInChunksWithoutPostSorting(ids, 200, this::getAllByIdsFromDb);
    }

    private List<RecordIdFondPair> getAllByIdsFromDb(@NonNull List<UUID> ids) {
        val sq = queryFactory.newSelectQuery();
        sq.select(
                AS(TC(ORIG, "id"), ORIG_ID),
                AS(TC(ORIG, "fk_fond"), ORIG_FOND_ID),
                AS(TC(ORIG, "name"), ORIG_NAME),

                AS(TC(MASTER, "id"), MASTER_ID),
                AS(TC(MASTER, "fk_fond"), MASTER_FOND_ID),
                AS(TC(MASTER, "name"), MASTER_NAME),
                AS(TC(MASTER, "master_record_id"), MASTER_MASTER_ID)
        );

        sq.from(QueryUtils.AS("record", ORIG));
        // The left join keeps records that have no master, with every master column null.
        sq.joins().addLeft(QueryUtils.AS("record", MASTER), COLSEQ(TC(ORIG, "master_record_id"), TC(MASTER, "id")));
        sq.where().in(TC(ORIG, "id"), ids);

        // The query runs inside readonlyTransactionTemplate even when called from findById with no
        // chunking.
        return readonlyTransactionTemplate.execute(tx -> jdbcTemplate.query(sq.getSql(), sq.getParamMap(), this));
    }

    @Override
    public RecordIdFondPair mapRow(@NonNull ResultSet rs, int rowNum) throws SQLException {
        val origId = uuidNotNull(rs, ORIG_ID);
        val origFondId = getIntegerNotNull(rs, ORIG_FOND_ID);
        val origName = notBlankTrimmedString(rs.getString(ORIG_NAME));

        // These stay null when the left join found no master row.
        val masterId = uuidOrNull(rs, MASTER_ID);
        val masterFondId = getInteger(rs, MASTER_FOND_ID);
        val masterName = notBlankTrimmedString(rs.getString(MASTER_NAME));

        val masterMasterId = uuidOrNull(rs, MASTER_MASTER_ID);
        // Rejects chains: if record A points to B and B points to C, A's row carries C as
        // master_master_id and Spring's Assert throws IllegalArgumentException with the message
        // built lazily by the supplier.
        Assert.isNull(masterMasterId, () -> "There are more than 1 merged-record-jump in %s table: %s -> %s -> %s".formatted("record", origId, masterId, masterMasterId));

        // Without a master, the identifier, fond and name all come from the requested record
        // itself.
        if(masterId == null){
            var actualIdentifier = RecordIdentifier.of(origId);
            var fond = fondLoader.getById(origFondId);
            return RecordIdFondPair.of(actualIdentifier, fond, origName);

        } else {
            // For a merged record, the identifier holds both the requested and the master id,
            // while the fond and name come from the master; requireNonNull fails if the master row
            // has no fond id.
            var actualIdentifier = RecordIdentifier.ofMergedRecord(origId, masterId);
            var fond = fondLoader.getById(Objects.requireNonNull(masterFondId));
            return RecordIdFondPair.of(actualIdentifier, fond, masterName);
        }
    }
}
