/*
 * Wraps another RecordSaver and, once the delegate has saved, schedules follow-up work for the
 * record. When the record returned by the delegate is active and the provider reports processing
 * enabled at call time, it registers an after-commit callback that enqueues the command record's
 * id-and-fond pair on the "record-processing" database queue under a newly generated identifier.
 */
package cz.sollania.portaro.record;

import cz.sollania.portaro.commons.object.Provider;
import cz.sollania.portaro.id.UuidGenerator;
import cz.sollania.portaro.scheduler.DatabaseQueue;
import cz.sollania.portaro.tx.AfterCommitCallbackRegistrar;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

@RequiredArgsConstructor
public class AfterSaveNotifierRecordSaver implements RecordSaver {

    @NonNull
    private final RecordSaver delegate;
    @NonNull
    private final DatabaseQueue<RecordIdFondPair> databaseQueue;
    @NonNull
    private final Provider<@NonNull Boolean> recordProcessingEnabledProvider;

    @Override
    public Record save(RecordSaveCommand cmd) {
        final var save = delegate.save(cmd);

        // Activity is checked on the saved result, while the pair that is enqueued comes from the
        // command's record.
        if (save.isActive() && recordProcessingEnabledProvider.get()) { // TODO pozdeji pro vsechny zaznamy; lze zajistit, aby se neodeslal do fronty zaznam, ktery je uz frontovan?
            AfterCommitCallbackRegistrar.register(
                    () -> databaseQueue.enqueue("record-processing", UuidGenerator.forIdentifier(), cmd.record().idFondPair())
            );
        }

        return save;
    }
}
