/*
 * Models a health state as either up, or down with the exception that caused it. The compact
 * constructor rejects an up state that carries an exception, so a cause exists only for down
 * states.
 */
package cz.sollania.portaro.commons.health;

import java.util.Objects;

import org.jspecify.annotations.NonNull;
import org.jspecify.annotations.Nullable;

public record Liveness(boolean up, @Nullable Exception downException) {

    public Liveness {
        if (up && downException != null) {
            throw new IllegalArgumentException("State is up, cannot have downException");
        }
    }

    public static Liveness ofUp() {
        return new Liveness(true, null);
    }

    public static Liveness ofDown(Exception ex) {
        return new Liveness(false, ex);
    }

    /**
     * Replaces the generated accessor. A down state built with a null exception, for example
     * through ofDown(null), fails here with NullPointerException.
     */
    public @NonNull Exception downException() {
        if (up) {
            throw new IllegalStateException("State is up, cannot get downException");
        }
        return Objects.requireNonNull(downException);
    }
}
