/*
 * Marks the supplier's condition as accepted by the requesting side: sets the seeker accept date
 * of the active provision to now and saves the whole seeking.
 */
package cz.sollania.portaro.loan.ill.process;

import cz.sollania.portaro.commons.object.repo.Saver;
import cz.sollania.portaro.loan.ill.Seeking;

import java.time.Instant;
import java.util.function.Consumer;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

/**
 * Žadatel přijímá podmínku dodavatele: zapíše se datum přijetí žadatelem.
 */
@RequiredArgsConstructor
public class SeekingActiveProvisionConditionAcceptor implements Consumer<@NonNull SeekingActiveProvisionConditionAcceptCommand> {

    @NonNull private final Saver<Seeking, Seeking> seekingSaver;

    @Override
    public void accept(@NonNull SeekingActiveProvisionConditionAcceptCommand command) {
        // The change goes through touchActiveProvision, so only the active provision gets the
        // date.
        command.seeking().touchActiveProvision(provision -> provision.withSeekerAcceptDate(Instant.now()));
        seekingSaver.save(command.seeking());
    }
}
