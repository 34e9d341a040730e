/*
 * Removes records that have no activation event and whose creation event is older than a given
 * instant, in two phases. Inside one transaction it selects their ids by joining record to event,
 * loads the records and soft-deletes those not already marked deleted. After that transaction
 * finishes, the same id list goes to the hard deleter, so records that were already soft-deleted
 * are hard-deleted too. The caller supplies the cutoff instant.
 */
package cz.sollania.portaro.util.database;

import cz.sollania.portaro.auth.AuthenticationHolder;
import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.commons.object.AllValuesProvider;
import cz.sollania.portaro.commons.object.Provider;
import cz.sollania.portaro.commons.object.repo.AllByIdsLoadable;
import cz.sollania.portaro.database.DbUtils;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.logging.Logged;
import cz.sollania.portaro.record.Record;
import cz.sollania.portaro.record.deletion.RecordDeleter;
import cz.sollania.portaro.record.deletion.RecordDeletionCommand;
import cz.sollania.portaro.record.deletion.RecordHardDeleter;
import cz.sollania.portaro.sql.generator.QueryFactory;
import cz.sollania.portaro.sql.generator.SelectQuery;

import jakarta.annotation.Nullable;

import java.time.Duration;
import java.time.Instant;
import java.util.HashSet;
import java.util.List;
import java.util.UUID;
import java.util.function.Consumer;
import java.util.function.Predicate;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.jdbc.core.namedparam.NamedParameterJdbcOperations;
import org.springframework.transaction.support.TransactionTemplate;

import static cz.sollania.portaro.commons.db.QueryUtils.COLSEQ;
import static cz.sollania.portaro.commons.db.QueryUtils.TC;

@RequiredArgsConstructor
public class DeleteOldRecordDraftsRunner implements Consumer<@NonNull Instant> {

    private final @NonNull NamedParameterJdbcOperations jdbcTemplate;
    private final @NonNull QueryFactory queryFactory;
    private final @NonNull TransactionTemplate transactionTemplate;
    private final @NonNull AllByIdsLoadable<Record, UUID> recordLoader;
    private final @NonNull RecordDeleter recordDeleter;
    private final @NonNull RecordHardDeleter recordHardDeleter;
    private final @NonNull AuthenticationHolder authenticationHolder;
    private final @NonNull Provider<@NonNull Department> rootDepartmentProvider;
    private final @NonNull AllValuesProvider<Department> departmentLoader;

    @Logged
    @Override
    public void accept(@NonNull Instant olderThan) {
        // The transaction callback returns the selected ids, so the hard delete outside it works
        // on exactly the set this transaction handled.
        List<UUID> oldDraftUUIDs = transactionTemplate.execute(status -> {
            SelectQuery sq = queryFactory.newSelectQuery();
            sq.select(TC("record", "id"));
            sq.from("record");
            sq.joins().add("event", COLSEQ(TC("record", "creation_event_id"), TC("event", "id")));
            // The comparison is strict, so a record whose creation event is dated exactly at
            // olderThan is kept.
            sq.where()
                    .isNull("activation_event_id")
                    .and()
                    .lt(TC("event", "create_date"), olderThan);

            List<UUID> uuids = jdbcTemplate.query(sq.getSql(), sq.getParamMap(), (rs, rowNum) -> DbUtils.uuidNotNull(rs, "id"));

            List<Record> oldDrafts = recordLoader.getAllByIds(uuids);
            // For example, three matching records with one already deleted give two soft deletions
            // here, and all three ids are returned.
            softDeleteNonDeleted(oldDrafts);
            return uuids;
        });

        assert oldDraftUUIDs != null;
        // This runs after the transaction has completed, so the soft deletions are already
        // persisted. An empty id list still reaches the deleter.
        recordHardDeleter.delete(oldDraftUUIDs, true, false);
    }

    /**
     * Builds the department set and reads the root department and current authentication once,
     * then reuses them for every RecordDeletionCommand. The same set is passed as both department
     * arguments.
     */
    private void softDeleteNonDeleted(List<Record> oldDrafts) {
        HashSet<Department> allDepartments = new HashSet<>(departmentLoader.getAll());
        Department rootDepartment = rootDepartmentProvider.get();
        UserAuthentication currentAuth = authenticationHolder.getCurrentAuth();
        oldDrafts.stream()
                .filter(Predicate.not(Record::isDeleted))
                .map(record -> new RecordDeletionCommand(record, allDepartments, allDepartments, rootDepartment, currentAuth))
                .forEach(recordDeleter::delete);
    }

    /**
     * Carries an optional age for callers, and the annotation permits null.
     */
    public record DeleteOldRecordDraftsCommand(
            @Nullable Duration olderThan
    ) {

    }

}
