package cz.sollania.portaro.scheduler;

import java.util.UUID;

import lombok.NonNull;

/**
 * Fronta ulozena v databazi: polozky se zaradi pod jmenem fronty a zpracuji je pozdeji procesory registrovane na tuto
 * frontu.
 *
 * @param <T> typ zarazovanych polozek
 */
public interface DatabaseQueue<T> {

    /**
     * @param queueName jmeno fronty, napr. "record-processing"
     * @param id        id zarazene polozky (ulohy)
     */
    void enqueue(@NonNull String queueName, @NonNull UUID id, @NonNull T item);

    /**
     * Polozky fronty processor.queueName budou predany (i) tomuto procesoru.
     */
    void registerProcessor(@NonNull Processor<T> processor);

}
