/*
 * Wraps another holding creator and, when the command's record is external, first publishes it.
 * Publishing uses an editation built for the command's department and active user, with
 * manual-only revision saving and no empty-field autocompletion. It then delegates the same
 * command in every case.
 */
package cz.sollania.portaro.record.holding;

import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.record.edit.RecordAutoSavingPolicy;
import cz.sollania.portaro.record.edit.RecordEditationFactory;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

@RequiredArgsConstructor
public class ExternalRecordSavingRecordHoldingCreator implements RecordHoldingCreator {

    @NonNull
    private final RecordEditationFactory recordEditationFactory;

    @NonNull
    private final RecordHoldingCreator delegate;

    @Override
    public RecordHoldingUpsertResult upsert(final RecordHoldingUpsertCommand command,
                                            final UserAuthentication currentAuth) {
        // Records that are not external skip the editation entirely and go straight to the
        // delegate.
        if (command.record().isExternal()) {
            // externí záznam se před vytvořením výtisku nejdřív publikuje
            recordEditationFactory
                .on(command.department())
                .by(currentAuth.getActiveUser())
                .ofExisting(command.record())
                .withRevisionSaving(RecordAutoSavingPolicy.MANUAL_ONLY)
                .withEmptyFieldsAutoCompling(false)
                .build()
                .publish();
        }

        // The delegate runs only after publish() returns, so a failing publish stops the holding
        // upsert.
        return delegate.upsert(command, currentAuth);
    }

}
