/*
 * Sends each accepted string to an SLF4J logger at info level, with a fixed prefix put in front of
 * it. ofClass starts with an empty prefix, and the Lombok withMessagePrefix copy keeps the same
 * logger.
 */
package cz.sollania.portaro.logging;

import java.util.function.Consumer;

import lombok.AllArgsConstructor;
import lombok.NonNull;
import lombok.With;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@AllArgsConstructor
public class Slf4jLoggingLogConsumer implements Consumer<String> {

    private final @NonNull Logger logger;
    @With
    private final @NonNull String messagePrefix;

    public static Slf4jLoggingLogConsumer ofClass(@NonNull Class<?> clazz) {
        return new Slf4jLoggingLogConsumer(LoggerFactory.getLogger(clazz), "");
    }

    @Override
    public void accept(String message) {
        logger.info(messagePrefix + message);
    }
}
