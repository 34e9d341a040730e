/*
 * Builds a new volume from the command, takes its id from the department's id provider, saves it
 * and returns it. The id request and the save run inside one TransactionTemplate callback, so they
 * share one transaction, and an exception from either rolls the transaction back.
 */
package cz.sollania.portaro.exemplar.volume;

import cz.sollania.portaro.commons.contextual.ContextualProvider;
import cz.sollania.portaro.commons.object.repo.Saver;
import cz.sollania.portaro.department.Department;

import java.time.Instant;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.transaction.support.TransactionTemplate;

/**
 * Creates a volume with a new id (from the id provider of the department) in one transaction.
 */
@RequiredArgsConstructor
public class VolumeCreator {

    @NonNull private final ContextualProvider<Department, Integer> volumeIdProvider;
    @NonNull private final Saver<Volume, ?> volumeSaver;
    @NonNull private final TransactionTemplate transactionTemplate;

    public Volume create(@NonNull VolumeCreateCommand command, @NonNull Department currentDepartment) {
        // execute returns the callback's result, here the saved volume.
        return transactionTemplate.execute(_ -> {
            BasicVolume volume = new BasicVolume();
            // The id is assigned before saving, so the saver receives a volume that already has
            // its key.
            volume.setId(volumeIdProvider.getOn(currentDepartment));
            volume.setRecordId(command.recordId());
            volume.setVolumeNumber(command.volumeNumber());
            volume.setIssueQuantity(command.issueQuantity());
            volume.setYear(command.year());
            volume.setPeriodicity(command.periodicity());
            volume.setPeriodicityMultiplier(command.periodicityMultiplier());
            // A null date is replaced with the current instant at creation time, e.g. a command
            // without a date gets the moment create runs.
            volume.setDate(command.date() != null ? command.date() : Instant.now());
            volume.setDescription(command.description());
            volume.setDiscarded(command.discarded());
            volumeSaver.save(volume);
            // The in-memory object built here is returned; it is not reloaded from the database
            // after the save.
            return volume;
        });
    }
}
