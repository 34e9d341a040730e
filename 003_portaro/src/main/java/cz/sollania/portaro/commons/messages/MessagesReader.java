/*
 * Waits for messages that appear after a caller-supplied action runs, then checks them. Each call
 * builds a fresh WaitingForMessages, which does four things: snapshots all messages, runs the
 * scope, and polls once per second up to maxWait. On each poll it treats everything not in the
 * snapshot as new and filters those with the matcher. The public methods differ only in the
 * expected count and in whether they extract values or throw when the wait ends without a match.
 */
package cz.sollania.portaro.commons.messages;

import cz.sollania.portaro.commons.concurrent.Poller;
import cz.sollania.portaro.commons.util.ListUtil;

import java.time.Duration;
import java.util.List;
import java.util.Optional;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.function.Supplier;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.util.Assert;

@RequiredArgsConstructor
public class MessagesReader<M> {

    @NonNull
    private final Supplier<List<M>> allMessagesGetter;

    /**
     * Expects exactly one matching new message and passes it to the extractor. For example, a
     * subject extractor returns that message's subject.
     */
    public <V> V readOneIncomingMessage(Duration maxWait, Predicate<@NonNull M> messageMatcher, Function<@NonNull M, @NonNull V> messageValueExtractor, Runnable scope) {
        var message = assertOneIncomingMessage(maxWait, messageMatcher, scope);
        return messageValueExtractor.apply(message);
    }

    /**
     * The values keep the order the matching messages had among the new messages.
     */
    public <V> List<V> readMoreIncomingMessage(int numberOfMessages, Duration maxWait, Predicate<@NonNull M> messageMatcher, Function<@NonNull M, @NonNull V> messageValueExtractor, Runnable scope) {
        var messages = assertMoreIncomingMessage(numberOfMessages, maxWait, messageMatcher, scope);
        return messages.stream().map(messageValueExtractor).toList();
    }

    public M assertOneIncomingMessage(Duration maxWait, Predicate<@NonNull M> messageMatcher, Runnable scope) {
        var waitingForMessages = new WaitingForMessages<>(allMessagesGetter);
        // The newMessages list here is the one from the last poll, so the exception shows what had
        // arrived when waiting stopped.
        return waitingForMessages.waitForOneIncomingMessage(maxWait, messageMatcher, scope)
                .orElseThrow(() -> new RuntimeException("Received new (%s) messages (in %s), but no matching. New messages: %s".formatted(waitingForMessages.newMessages.size(), maxWait, waitingForMessages.newMessages)));
    }

    public List<M> assertMoreIncomingMessage(int numberOfMessages, Duration maxWait, Predicate<@NonNull M> messageMatcher, Runnable scope) {
        var waitingForMessages = new WaitingForMessages<>(allMessagesGetter);
        return waitingForMessages.waitForMoreIncomingMessages(maxWait, messageMatcher, scope, numberOfMessages)
                .orElseThrow(() -> new RuntimeException("Received new (%s) messages (in %s), but no matching. New messages: %s".formatted(waitingForMessages.newMessages.size(), maxWait, waitingForMessages.newMessages)));
    }

    /**
     * With an expected count of 0, any new message at all fails the state assertion in the poll,
     * even one that does not match. If none arrive, zero matches equals zero expected and the wait
     * succeeds.
     */
    public void assertNoIncomingMessage(Duration maxWait, Predicate<@NonNull M> messageMatcher, Runnable scope) {
        var waitingForMessages = new WaitingForMessages<>(allMessagesGetter);
        waitingForMessages.waitForMoreIncomingMessages(maxWait, messageMatcher, scope, 0);
    }

    /**
     * Gives an extractor that ignores the message and returns Void.class, for read methods whose
     * result the caller does not need.
     */
    public static <M> Function<@NonNull M, @NonNull Object> voidReturning() {
        return message -> Void.class;
    }

    @RequiredArgsConstructor
    private static class WaitingForMessages<M> {

        @NonNull
        private final Supplier<List<M>> allMessagesGetter;

        /**
         * Set before the scope runs, so messages already present are never counted as new.
         */
        private List<M> messagesOnStart;

        /**
         * A field rather than a local so the caller's exception message can read the last poll's
         * result.
         */
        @NonNull
        private List<@NonNull M> newMessages = List.of();

        public Optional<M> waitForOneIncomingMessage(Duration maxWait, Predicate<@NonNull M> messageMatcher, Runnable scope) {
            return waitForMoreIncomingMessages(maxWait, messageMatcher, scope, 1)
                    .map(List::getFirst);
        }

        public Optional<List<M>> waitForMoreIncomingMessages(Duration maxWait, Predicate<@NonNull M> messageMatcher, Runnable scope, int newMessagesExpectedCount) {
            // Must come before scope.run(); otherwise messages caused by the scope would land in
            // the snapshot and never count as new.
            messagesOnStart = allMessagesGetter.get();

            scope.run();

            return Poller.ofFixedInterval(maxWait, Duration.ofSeconds(1))
                    .waitFor(() -> {
                        newMessages = ListUtil.removeAll(allMessagesGetter.get(), messagesOnStart);
                        // Non-matching new messages count toward this limit. For example, with 1
                        // expected, two new messages fail here with IllegalStateException even if
                        // only one matches.
                        Assert.state(newMessages.size() <= newMessagesExpectedCount, "Received more messages (%s) than expected (%s): new messages: %s".formatted(newMessages.size(), newMessagesExpectedCount, newMessages));
                        var messages = newMessages.stream().filter(messageMatcher).toList();
                        // Requires an exact count. With 1 expected and one new non-matching
                        // message, it returns empty and polling continues until maxWait.
                        return messages.size() == newMessagesExpectedCount ? Optional.of(messages) : Optional.empty();
                    });

        }

    }

}
