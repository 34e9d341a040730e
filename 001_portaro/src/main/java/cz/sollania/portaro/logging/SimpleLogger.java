/*
 * Exposes a Logback logger's level by name, looking the logger up on each call rather than keeping
 * it, so it requires Logback as the SLF4J backend for the cast to succeed.
 */
package cz.sollania.portaro.logging;

import ch.qos.logback.classic.Level;
import ch.qos.logback.classic.Logger;

import lombok.NonNull;

import org.jspecify.annotations.Nullable;
import org.slf4j.LoggerFactory;

/**
 * Logback logger of the given name (or class).
 */
public class SimpleLogger implements Levelable {

    @NonNull private final String name;

    public SimpleLogger(@NonNull String name) {
        this.name = name;
    }

    public SimpleLogger(@NonNull Class<?> clazz) {
        // Uses the fully qualified class name, the same name that class-based SLF4J loggers get.
        this(clazz.getName());
    }

    @Override
    public String getId() {
        return name;
    }

    @Override
    public String getLevel() {
        return logger().getEffectiveLevel().toString();
    }

    @Override
    public void setLevel(@Nullable String level) {
        logger().setLevel(level == null ? null : Level.toLevel(level));
    }

    private Logger logger() {
        return (Logger) LoggerFactory.getLogger(name);
    }
}
