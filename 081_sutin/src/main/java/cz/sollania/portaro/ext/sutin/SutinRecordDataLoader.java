/*
 * Finds ids of records whose field with a given code has a text value among the supplied external
 * ids, skipping rows with a deletion event. The search can be limited to one fond, or to a fond
 * and its enabled child fonds. The list-returning core builds the SQL with QueryFactory and runs
 * it through transactionTemplate on the non-auto-committing JDBC operations. The single-id
 * overloads wrap it and reduce the result to at most one id. getRecordIdsByRowIds fixes the field
 * code to "d4".
 */
package cz.sollania.portaro.ext.sutin;

import cz.sollania.portaro.commons.object.repo.ByIdLoadable;
import cz.sollania.portaro.record.fond.Fond;
import cz.sollania.portaro.record.fond.FondInheritanceLoader;
import cz.sollania.portaro.sql.generator.QueryFactory;
import cz.sollania.portaro.sql.generator.SelectQuery;

import java.util.List;
import java.util.Optional;
import java.util.UUID;

import lombok.AccessLevel;
import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.experimental.FieldDefaults;
import lombok.extern.slf4j.Slf4j;

import org.springframework.jdbc.core.namedparam.NamedParameterJdbcOperations;
import org.springframework.lang.Nullable;
import org.springframework.transaction.support.TransactionTemplate;
import org.springframework.util.Assert;

import static cz.sollania.portaro.commons.db.QueryUtils.COLSEQ;
import static cz.sollania.portaro.commons.db.QueryUtils.TC;
import static cz.sollania.portaro.commons.object.repo.DataUtils.requireMaxOne;
import static cz.sollania.portaro.commons.util.ListUtil.getListOfIds;

@Slf4j
@RequiredArgsConstructor
@FieldDefaults(makeFinal = true, level = AccessLevel.PRIVATE)
public class SutinRecordDataLoader {

    @NonNull
    NamedParameterJdbcOperations notAutoCommittingJdbcTemplate;
    @NonNull
    QueryFactory queryFactory;
    @NonNull
    TransactionTemplate transactionTemplate;
    @NonNull
    ByIdLoadable<Fond, Integer> fondLoader;
    @NonNull
    FondInheritanceLoader enabledFondInheritanceLoader;


    @NonNull
    public List<UUID> getRecordIdByExternalId(@NonNull List<String> externalIds,
                                              @NonNull String fieldCode,
                                              @Nullable Fond fond,
                                              boolean searchSubfonds) {
        SelectQuery sq = queryFactory.newSelectQuery();
        sq.select("record_id");
        sq.from("record_field");
        // Joins record_field to record so that the deletion and fond conditions can be applied
        // alongside the field match.
        sq.joins().add("record",
                COLSEQ(TC("record_field", "record_id"), TC("record", "id")));
        sq.where().eq("field_code", fieldCode).and()
                .in("text_value",
                        externalIds).and().isNull("deletion_event_id");
        // A null fond adds no fond condition, and searchSubfonds then has no effect.
        if (fond != null) {
            if(searchSubfonds) {
                // The fond list comes from enabledFondInheritanceLoader: the fond itself plus its
                // children as that loader returns them.
                sq.where().and().in("fk_fond",getListOfIds(enabledFondInheritanceLoader.getThisAndChildren(fond)));
            } else {
                sq.where().and().eq("fk_fond", fond.getId());
            }
        }

        // TransactionTemplate.execute may return null, which is why the result is checked below.
        List<UUID> recordIds = transactionTemplate.execute(status -> notAutoCommittingJdbcTemplate.queryForList(
                sq.getSql(),
                sq.getParamMap(),
                UUID.class));

        // Spring's Assert.notNull turns a null result into an IllegalArgumentException instead of
        // returning null.
        Assert.notNull(recordIds, "RecordId loaded in function SutinRecordDataLoader.getRecordIdByExternalId couldn't return null");

        return recordIds;
    }

    public Optional<UUID> getRecordIdByExternalId(@NonNull String externalId, @NonNull String fieldCode) {
        // Searches across all fonds.
        return maxOneRecordId((getRecordIdByExternalId(List.of(externalId), fieldCode, null, false)), externalId);
    }

    public Optional<UUID> getRecordIdByExternalId(@NonNull String externalId, @NonNull String fieldCode, @Nullable Fond fond) {

        return maxOneRecordId(getRecordIdByExternalId(List.of(externalId), fieldCode, fond, false), externalId);
    }

    public Optional<UUID> getRecordIdByExternalId(@NonNull String externalId, @NonNull String fieldCode, @NonNull Integer fondId) {
        // Loads the fond by id first, then searches only that fond.
        return maxOneRecordId(getRecordIdByExternalId(List.of(externalId), fieldCode, fondLoader.getById(fondId), false), externalId);
    }

    @NonNull
    public List<UUID> getRecordIdsByRowIds(@NonNull List<String> rowIds, @NonNull Fond fond, boolean searchSubfonds) {
        return getRecordIdByExternalId(rowIds, "d4",fond, searchSubfonds);
    }

    @NonNull
    public List<UUID> getRecordIdsByRowIds(@NonNull List<String> rowIds, @NonNull Fond fond) {
        return getRecordIdsByRowIds(rowIds, fond, false);
    }


    /**
     * Reduces the list through requireMaxOne to an empty Optional or a single id, passing the
     * searched id as context.
     */
    private static Optional<UUID> maxOneRecordId(@NonNull List<UUID> recordIds, String searchedExternalId) {
        return requireMaxOne(recordIds, "RecordId", "externalId " + searchedExternalId);
    }
}
