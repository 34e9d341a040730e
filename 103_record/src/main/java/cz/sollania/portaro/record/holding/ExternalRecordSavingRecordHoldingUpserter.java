/*
 * Decorates a RecordHoldingUpserter: when the command's record is external, the record is first
 * saved through RecordSaver with one RECORD_PUBLICATION event for its id, and then the command
 * goes to the delegate in every case.
 */
package cz.sollania.portaro.record.holding;

import cz.sollania.portaro.record.RecordSaveCommand;
import cz.sollania.portaro.record.RecordSaver;

import java.util.List;

import lombok.AccessLevel;
import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.experimental.FieldDefaults;

import static cz.sollania.portaro.record.edit.RecordEditationEvent.Type.RECORD_PUBLICATION;
import static cz.sollania.portaro.record.edit.RecordEditationEvent.createRecordEvent;

@FieldDefaults(level = AccessLevel.PRIVATE, makeFinal = true)
@RequiredArgsConstructor
public class ExternalRecordSavingRecordHoldingUpserter implements RecordHoldingUpserter {

    @NonNull
    RecordSaver recordSaver;
    @NonNull
    RecordHoldingUpserter delegate;

    @Override
    public RecordHoldingUpsertResult upsert(RecordHoldingUpsertCommand command) {
        if (command.record().isExternal()) {
            var recordSaveCmd = RecordSaveCommand.createStandard(
                    command.record(),
                    command.department(),
                    command.ctx(),
                    command.currentAuth(),
                    List.of(createRecordEvent(command.record().getId(), RECORD_PUBLICATION)),
                    false
            );
            // The save comes before the delegate upsert, so if saving throws, no holding is
            // written; non-external records skip this step entirely.
            recordSaver.save(recordSaveCmd);
        }
        return delegate.upsert(command);
    }

}
