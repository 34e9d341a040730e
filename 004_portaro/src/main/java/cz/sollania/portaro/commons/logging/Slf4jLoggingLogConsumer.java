/*
 * Adapts an SLF4J logger into a string consumer: each accepted message is logged at info level
 * behind a fixed prefix, and the Lombok-generated withMessagePrefix returns a copy that differs
 * only in that prefix.
 */
package cz.sollania.portaro.commons.logging;

import java.util.function.Consumer;

import lombok.AllArgsConstructor;
import lombok.NonNull;
import lombok.With;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@AllArgsConstructor
public class Slf4jLoggingLogConsumer implements Consumer<String> {

    public static Slf4jLoggingLogConsumer ofClass(@NonNull Class<?> clazz) {
        // The empty prefix means messages from this logger appear unchanged.
        return new Slf4jLoggingLogConsumer(LoggerFactory.getLogger(clazz), "");
    }

    @NonNull
    private final Logger logger;
    @NonNull
    @With
    private final String messagePrefix;

    @Override
    public void accept(String message) {
        this.logger.info(this.messagePrefix + message);
    }

}
