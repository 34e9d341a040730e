/*
 * Cancels a seeking's active provision on the seeker's side. It first checks that the cancel is
 * allowed, then stamps the command's date as the seeker cancel date, then saves the seeking.
 */
package cz.sollania.portaro.loan.ill.process;

import cz.sollania.portaro.business.cancel.Canceller;
import cz.sollania.portaro.commons.object.repo.Saver;
import cz.sollania.portaro.loan.ill.Seeking;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

/**
 * Žadatel ruší aktivní dodávku: zapíše se datum zrušení žadatelem.
 */
@RequiredArgsConstructor
public class SeekingActiveProvisionSeekerCanceller implements Canceller<SeekingActiveProvisionSeekerCancelCommand> {

    @NonNull private final Saver<Seeking, Seeking> seekingSaver;

    @Override
    public void cancel(@NonNull SeekingActiveProvisionSeekerCancelCommand command) {
        // The check runs before any change, so a refused cancel throws and leaves the seeking
        // neither modified nor saved.
        command.seeking().canCancelActiveProvision().throwIfCannot();
        // Uses the date carried by the command rather than the current clock.
        command.seeking().touchActiveProvision(provision -> provision.withSeekerCancelDate(command.date()));
        seekingSaver.save(command.seeking());
    }
}
