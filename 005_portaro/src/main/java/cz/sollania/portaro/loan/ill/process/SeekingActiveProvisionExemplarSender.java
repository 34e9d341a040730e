/*
 * Records that the provider sent the exemplar of a seeking's active provision. The current time is
 * stamped on that provision as its send date, and then the whole seeking is persisted through the
 * saver.
 */
package cz.sollania.portaro.loan.ill.process;

import cz.sollania.portaro.commons.object.repo.Saver;
import cz.sollania.portaro.loan.ill.Seeking;

import java.time.Instant;
import java.util.function.Consumer;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

/**
 * Dodavatel odeslal exemplář aktivní dodávky: zapíše se datum odeslání.
 */
@RequiredArgsConstructor
public class SeekingActiveProvisionExemplarSender implements Consumer<@NonNull SeekingActiveProvisionExemplarSendCommand> {

    @NonNull private final Saver<Seeking, Seeking> seekingSaver;

    @Override
    public void accept(@NonNull SeekingActiveProvisionExemplarSendCommand command) {
        // The send date is the server clock at the moment of the call, not a date supplied by the
        // caller.
        command.seeking().touchActiveProvision(provision -> provision.withProviderSendDate(Instant.now()));
        // Saving after the touch is what makes the new date durable; the seeking is saved as a
        // whole.
        seekingSaver.save(command.seeking());
    }
}
