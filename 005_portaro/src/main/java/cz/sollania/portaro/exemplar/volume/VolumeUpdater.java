/*
 * Writes the edited state of a volume by building a new BasicVolume from the command alone and
 * handing it to the saver. The build and the save run inside the transaction template, so a
 * runtime exception thrown by the saver rolls the whole update back.
 */
package cz.sollania.portaro.exemplar.volume;

import cz.sollania.portaro.commons.object.repo.Saver;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.transaction.support.TransactionTemplate;

/**
 * Saves the whole new state of an existing volume in one transaction.
 */
@RequiredArgsConstructor
public class VolumeUpdater {

    @NonNull private final Saver<Volume, ?> volumeSaver;
    @NonNull private final TransactionTemplate transactionTemplate;

    public void update(@NonNull VolumeEditationCommand command) {
        transactionTemplate.executeWithoutResult(_ -> {
            // The volume is not loaded first: each value comes from the command, so a caller must
            // fill the command with the complete state, not only the changed fields.
            BasicVolume volume = new BasicVolume();
            volume.setId(command.id());
            volume.setRecordId(command.recordId());
            volume.setVolumeNumber(command.volumeNumber());
            volume.setIssueQuantity(command.issueQuantity());
            volume.setYear(command.year());
            volume.setPeriodicity(command.periodicity());
            volume.setPeriodicityMultiplier(command.periodicityMultiplier());
            volume.setDate(command.date());
            volume.setDescription(command.description());
            volume.setDiscarded(command.discarded());
            // The command's delete date is handed to setDeleted as it stands.
            volume.setDeleted(command.deleteDate());
            volumeSaver.save(volume);
        });
    }
}
