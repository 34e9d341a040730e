/*
 * Deletes a record holding by loading its record and passing a record deletion command to a
 * RecordDeleter, carrying over the current department, authentication and option flags.
 */
package cz.sollania.portaro.record.deletion;

import cz.sollania.portaro.commons.object.repo.ByIdLoadable;
import cz.sollania.portaro.commons.object.repo.Deleter;
import cz.sollania.portaro.record.Record;

import java.util.Set;
import java.util.UUID;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

@RequiredArgsConstructor
public class RecordDeleterDelegatingRecordHoldingDeleter implements Deleter<RecordHoldingDeletionCommand> {
    
    @NonNull private final ByIdLoadable<? extends Record, UUID> recordLoader;
    @NonNull private final RecordDeleter recordDeleter;
    
    @Override
    public void delete(RecordHoldingDeletionCommand command) {
        // The record is loaded by the holding's record id. How a missing record is handled depends
        // on the loader.
        Record record = recordLoader.getById(command.recordHolding().getRecordId());
        // The holding's single department fills the second argument. It fills the third only when
        // withExemplarsDeletion is true, otherwise that argument is an empty set.
        RecordDeletionCommand deletionCommand = new RecordDeletionCommand(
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
