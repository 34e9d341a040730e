/*
 * Sends one verification command through a list of conditional senders and joins the channels they
 * report into one list. Each sender pairs a per-department switch with a delegate. Senders run in
 * the order `add` registered them, and a disabled sender adds nothing to the result.
 */
package cz.sollania.portaro.auth.sidechannel;

import cz.sollania.portaro.commons.contextual.ContextualProvider;
import cz.sollania.portaro.department.Department;

import java.util.ArrayList;
import java.util.List;

import lombok.NoArgsConstructor;
import lombok.NonNull;

/**
 * Sends data through every registered sender whose provider is enabled and collects the used channels.
 */
@NoArgsConstructor
public class CompositeVerificationDataSender implements VerificationDataSender {

    /**
     * Holds the senders in insertion order, which is also the order in which they send.
     */
    @NonNull private final List<ConditionalVerificationDataSender> senders = new ArrayList<>();

    /**
     * Returns this so that registrations can be chained.
     */
    public CompositeVerificationDataSender add(@NonNull final ContextualProvider<Department, @NonNull Boolean> enabledProvider,
                                               @NonNull final VerificationDataSender delegate) {
        senders.add(new ConditionalVerificationDataSender(enabledProvider, delegate));
        return this;
    }

    @Override
    public List<VerificationDataSendChannel> send(@NonNull final VerificationDataSendCommand command) {
        // If every sender is disabled, the result is an empty list. An exception from one sender
        // stops the senders after it.
        return senders.stream()
                .flatMap(conditionalSender -> conditionalSender.send(command).stream())
                .toList();
    }

}
