/*
 * Turns the deletion of one record holding into a record deletion. It loads the holding's record
 * by id and builds a command scoped to the holding's single department, then hands that command to
 * the record deleter. The record deleter does all the actual deletion work.
 */
package cz.sollania.portaro.record.deletion;

import cz.sollania.portaro.commons.object.repo.ByIdLoadable;
import cz.sollania.portaro.commons.object.repo.Deleter;
import cz.sollania.portaro.record.Record;

import java.beans.ConstructorProperties;
import java.util.Set;
import java.util.UUID;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

@RequiredArgsConstructor(onConstructor = @__(@ConstructorProperties({"recordLoader", "recordDeleter"})))
public class RecordDeleterDelegatingRecordHoldingDeleter implements Deleter<RecordHoldingDeletionCommand> {

    @NonNull
    private final ByIdLoadable<Record, UUID> recordLoader;

    @NonNull
    private final RecordDeleter recordDeleter;

    @Override
    public void delete(RecordHoldingDeletionCommand command) {
        // The record is loaded by the holding's record id, so a missing record surfaces from the
        // loader before any command is built.
        final Record record = recordLoader.getById(command.recordHolding().getRecordId());
        // The holding department is the only holding department. The third argument repeats that
        // department when withExemplarsDeletion is set and is an empty set otherwise. The
        // remaining flags pass through unchanged.
        final RecordDeletionCommand deletionCommand = new RecordDeletionCommand(
                record,
                Set.of(command.recordHolding().getDepartment()),
                command.withExemplarsDeletion() ? Set.of(command.recordHolding().getDepartment()) : Set.of(),
                command.currentDepartment(),
                command.currentAuth(),
                command.withToDeletableExemplarStatusChange(),
                command.withMvsCancelling(),
                command.withCaslinCancelling()
        );
        recordDeleter.delete(deletionCommand);
    }
}
