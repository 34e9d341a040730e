package cz.sollania.portaro.eventbus;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

import lombok.NonNull;
import lombok.extern.slf4j.Slf4j;

/**
 * In-process publish/subscribe bus: each published message is handed to all current subscribers
 * on the publishing thread. A failing subscriber is logged and does not stop the others.
 */
@Slf4j
public class EventBus {

    private final List<Consumer<Object>> subscribers = new CopyOnWriteArrayList<>();

    /**
     * @return action that removes the subscriber again
     */
    public Runnable subscribe(@NonNull Consumer<Object> subscriber) {
        subscribers.add(subscriber);
        return () -> subscribers.remove(subscriber);
    }

    public void publish(@NonNull Object message) {
        for (Consumer<Object> subscriber : subscribers) {
            try {
                subscriber.accept(message);
            } catch (RuntimeException e) {
                log.warn("Subscriber {} failed on message {}", subscriber, message, e);
            }
        }
    }
}
