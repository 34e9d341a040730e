/*
 * Records that the requesting side received the item of the active provision and saves the
 * seeking. It also works out the reader's return deadline from the seeking's requester obtain
 * deadline; accept does not call that method.
 */
package cz.sollania.portaro.loan.ill.process;

import cz.sollania.portaro.commons.object.repo.Saver;
import cz.sollania.portaro.loan.ill.Seeking;

import java.time.Instant;
import java.util.Objects;
import java.util.function.Consumer;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

/**
 * Žadatel přijal exemplář aktivní dodávky: zapíše se datum přijetí.
 */
@RequiredArgsConstructor
public class SeekingActiveProvisionExemplarReceiver implements Consumer<@NonNull SeekingActiveProvisionExemplarReceiveCommand> {

    @NonNull private final Saver<Seeking, Seeking> seekingSaver;

    @Override
    public void accept(@NonNull SeekingActiveProvisionExemplarReceiveCommand command) {
        // Only the seeker receive date of the active provision is set; no loan is created or
        // changed here.
        command.seeking().touchActiveProvision(provision -> provision.withSeekerReceiveDate(Instant.now()));
        seekingSaver.save(command.seeking());
    }

    /** Do kdy musí čtenář dokument vrátit: do termínu, do kdy ho potřeboval. */
    public @NonNull Instant resolveReturnDeadlineDate(@NonNull SeekingActiveProvisionExemplarReceiveCommand command) {
        // Throws with the seeking id in the message when the seeking has no requester obtain
        // deadline, instead of returning null.
        return Objects.requireNonNull(command.seeking().getRequesterObtainDeadlineDate(), () -> "Seeking %s has no requester obtain deadline date".formatted(command.seeking().getId()));
    }
}
