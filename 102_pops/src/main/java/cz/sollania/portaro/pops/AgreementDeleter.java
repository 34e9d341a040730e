/*
 * Marks an agreement deleted by stamping the current instant on it, then persists it through the
 * agreement saver with the caller's authentication and department.
 */
package cz.sollania.portaro.pops;

import cz.sollania.portaro.commons.object.repo.Deleter;
import cz.sollania.portaro.commons.object.repo.Saver;
import cz.sollania.portaro.pops.agreement.AgreementSaveCommand;

import java.time.Instant;

import lombok.AllArgsConstructor;
import lombok.NonNull;

@AllArgsConstructor
public class AgreementDeleter implements Deleter<AgreementDeletionCommand> {

    @NonNull
    private final Saver<AgreementSaveCommand, ?> agreementSaver;

    @Override
    public void delete(@NonNull AgreementDeletionCommand command) {
        // Set before saving so the stored agreement carries the deletion time.
        command.agreement().setDeleted(Instant.now());
        agreementSaver.save(new AgreementSaveCommand(command.agreement(), command.currentAuth(), command.ctx()));
    }
}
