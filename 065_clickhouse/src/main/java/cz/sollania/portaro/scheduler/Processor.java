package cz.sollania.portaro.scheduler;

import java.util.function.Consumer;

import lombok.NonNull;
import lombok.Value;

/**
 * Named consumer of the items of one {@link DatabaseQueue} (by the queue name).
 *
 * @param <T> type of the queued items
 */
@Value
public class Processor<T> {

    @NonNull String queueName;
    @NonNull String name;
    @NonNull Class<T> itemType;
    @NonNull Consumer<T> consumer;

}
